/*
 * Writes PRODUCTS.csv into the folder of the LEANLIFTFOLDER setting, replacing any earlier file,
 * with one line per product size: products in code order, sizes in their sequence order. Nothing
 * is written when the setting is null or empty.
 */
package obvatia.bl.garment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Exports the products and their sizes to the storage lift (setting LEANLIFTFOLDER) as
 * PRODUCTS.csv ("product code;size code"), for the Kardex shuttle also with the stock room of
 * the size.
 */
@Service
@Scope("prototype")
public class LeanLiftProcedures {

	public void exportProducts(boolean hasKardexShuttle) throws ServerArchipelException {
		String dir = AppServer.getStringSettingValue("LEANLIFTFOLDER");
		if (dir == null || dir.isEmpty()) {
			return;
		}
		File file = new File(dir, "PRODUCTS.csv");
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (long id : MappedPD.queryIDs("select PRODUCT_ID from PRODUCT order by CODE")) {
				// A product with no sizes gives no line.
				for (long sizeID : MappedPD.queryIDs("select SIZEDEFINITION_ID from PRODUCTSIZE where PRODUCT_ID = ? order by SEQUENCENUMBER", id)) {
					// Product P100 with size XL gives P100;XL, or P100;XL;12 with the shuttle and
					// stock room 12. NVL writes 0 where the size has no default stock room.
					out.println(MappedPD.queryString("select CODE from PRODUCT where PRODUCT_ID = ?", id) + ";"
							+ MappedPD.queryString("select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?", sizeID)
							+ (hasKardexShuttle ? ";" + MappedPD.queryLong("select NVL(DEFAULTSTOCKROOM_ID, 0) from PRODUCTSIZE where PRODUCT_ID = ?"
									+ " and SIZEDEFINITION_ID = ?", id, sizeID) : ""));
				}
			}
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
