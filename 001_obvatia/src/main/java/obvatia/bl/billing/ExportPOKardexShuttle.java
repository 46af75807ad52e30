package obvatia.bl.billing;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.springframework.stereotype.Service;

import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The export of purchase orders to the Kardex shuttle.
 */
@Service
public class ExportPOKardexShuttle {

	/**
	 * Writes the lines of the purchase order with the number to PO_&lt;number&gt;.csv in the storage
	 * lift folder (setting LEANLIFTFOLDER), "order number;product code;size code;quantity ordered";
	 * returns the number of lines written (0 without a folder).
	 */
	public long exportPurchaseOrders(long purchaseOrderNo) throws ServerArchipelException {
		String dir = AppServer.getStringSettingValue("LEANLIFTFOLDER");
		// No folder is set: nothing is written and 0 is returned.
		if (dir == null || dir.isEmpty()) {
			return 0;
		}
		long n = 0;
		File file = new File(dir, "PO_" + purchaseOrderNo + ".csv");
		// Creates the folder when it is missing; if that fails, opening the file fails.
		file.getParentFile().mkdirs();
		// Overwrites an earlier file for the same order; try-with-resources closes the file even
		// on failure.
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (long id : MappedPD.queryIDs("select L.PURCHASEORDERLINE_ID from PURCHASEORDERLINE L join PURCHASEORDERHEADER H"
					+ " on H.PURCHASEORDERHEADER_ID = L.PURCHASEORDERHEADER_ID where H.PURCHASEORDERNUMBER = ? order by 1", purchaseOrderNo)) {
				out.println(purchaseOrderNo + ";" + MappedPD.queryString("select P.CODE || ';' || S.CODE || ';' || L.QUANTITYORDERED"
						+ " from PURCHASEORDERLINE L join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID join SIZEDEFINITION S"
						+ " on S.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID where L.PURCHASEORDERLINE_ID = ?", id));
				n++;
			}
		} catch (IOException e) {
			// An I/O failure is handled here, and n counts the lines written up to that point.
			ExceptionHandlerServer.handle(e);
		}
		return n;
	}

}
