/*
 * Writes a plant's processed, not yet exported packing notes to a CSV file and marks each note
 * exported once its rows are written. initialize must run first, because it stores the plant and
 * reads the plant's folder setting once. exportDeliveryNote then reads all data through MappedPD.
 */
package obvatia.bl.delivery;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Export delivery notes.
 */
@Service
public class ExportDeliveryNotes extends GenericService {

	/**
	 * NVL counts a note whose EXPORTED is null as not exported, so new notes are picked up without
	 * a default value. Ordering by note number keeps the file in note order.
	 */
	private static final String NOTES_TO_EXPORT = "select PN.PACKINGNOTE_ID from PACKINGNOTE PN join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID"
			+ " where BU.PLANT_ID = ? and PN.PROCESSED = 'Y' and NVL(PN.EXPORTED, 'N') = 'N' order by PN.NOTENUMBER";
	/**
	 * The database joins the fields with ';' and formats the date, so each line arrives as one
	 * ready string and Java does no formatting.
	 */
	private static final String LINE_ROW = "select PN.NOTENUMBER || ';' || C.CUSTOMERNUMBER || ';' || TO_CHAR(PN.DELIVERYDATE, 'YYYY-MM-DD') || ';' || P.CODE"
			+ " || ';' || S.CODE || ';' || PNL.DELIVEREDAMOUNT from PACKINGNOTELINE PNL join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID"
			+ " join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID"
			+ " join SIZEDEFINITION S on S.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID where PNL.PACKINGNOTELINE_ID = ?";

	private Plant plant;

	private String folder;

	public void exportDeliveryNote() throws ServerArchipelException {
		// The processed delivery notes of the plant not exported yet go to DELIVERYNOTES_<time>.csv in
		// the plant's DELIVERYNOTEEXPORTFOLDER, one row a line: "note;customer;date;product;size;delivered";
		// they are then marked exported.
		if (folder == null || folder.isEmpty()) {
			// With no folder set, which includes when initialize was never called, nothing is
			// written and every note stays pending for a later run.
			return;
		}
		File file = new File(folder, "DELIVERYNOTES_" + System.currentTimeMillis() + ".csv");
		// The parent here is the configured folder, so a missing folder is created before the file
		// is opened.
		file.getParentFile().mkdirs();
		// The file is opened before the query runs, so a run with no pending notes still leaves an
		// empty file.
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (long id : MappedPD.queryIDs(NOTES_TO_EXPORT, plant.getID())) {
				for (long lineID : MappedPD.queryIDs("select PACKINGNOTELINE_ID from PACKINGNOTELINE where PACKINGNOTE_ID = ? order by PACKINGNOTELINE_ID", id)) {
					out.println(MappedPD.queryString(LINE_ROW, lineID));
				}
				// PrintWriter hides write errors, so checkError is the only sign of a failed
				// write. A note whose rows failed is not marked exported, and the loop stops,
				// leaving it and all later notes pending.
				if (out.checkError()) {
					throw new IOException("Could not write " + file);
				}
				MappedPD.execute("update PACKINGNOTE set EXPORTED = 'Y' where PACKINGNOTE_ID = ?", id);
			}
		} catch (IOException e) {
			// This also catches a failure to open the file. Exceptions thrown by MappedPD are not
			// caught here and reach the caller.
			ExceptionHandlerServer.handle(e);
		}
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		this.plant = plant;
		this.folder = AppServer.getInstance().getStringSettingValue(plant, "DELIVERYNOTEEXPORTFOLDER");
	}

}
