/*
 * Plugs into the scheduled process framework and exports a plant's recent packing notes through
 * InterfaceFiles. It writes a count to the process log.
 */
package obvatia.bl.delivery;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * Export to galaxie.
 */
@Service
public class ExportToGalaxie extends GenericService implements IScheduledProcessProcessor {

	/**
	 * The framework can call this before execute. A null folder for GALAXIEEXPORTFOLDER logs a
	 * message at level 3 and returns false.
	 */
	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		if (InterfaceFiles.folder(plantProcess.getPlant(), "GALAXIEEXPORTFOLDER") == null) {
			processingLog.addMessageLinePlusNewLine("System setting GALAXIEEXPORTFOLDER names no folder", 3);
			return false;
		}
		return true;
	}

	/** Writes the plant's packing notes delivered since yesterday to the folder GALAXIEEXPORTFOLDER. */
	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		// trunc(sysdate) - 1 is midnight at the start of yesterday by the database clock. A run at
		// 10:00 therefore takes notes dated from yesterday 00:00 onward, including later dates.
		// The returned row count feeds the log line.
		int rows = InterfaceFiles.export(plantProcess.getPlant(), "GALAXIEEXPORTFOLDER", "GALAXIE", "select PN.NOTENUMBER, PN.DELIVERYDATE, C.CUSTOMERNUMBER,"
				+ " PN.ROUTE_ID, PN.STOPNUMBER from PACKINGNOTE PN join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID"
				+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID where BU.PLANT_ID = ? and PN.DELIVERYDATE >= trunc(sysdate) - 1"
				+ " order by PN.NOTENUMBER", plantProcess.getPlant().getID());
		processingLog.addMessageLinePlusNewLine(rows + " packing notes exported");
	}
}
