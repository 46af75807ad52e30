package obvatia.bl.billing;

import org.springframework.stereotype.Service;

import obvatia.bl.applicationaccess.InterfaceFiles;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * The export of the soil tickets of a route control.
 */
@Service
public class ExportSoilTicket {

	/**
	 * The left join gives a ticket without lines one row with empty line columns.
	 */
	private static final String EXPORT = "select ST.SOILTICKET_ID, ST.SOILTICKETNUMBER, ST.CUSTOMER_ID, ST.STOP_ID, ST.ROUTESTOPNUMBER, ST.INVOICENUMBER,"
			+ " ST.INVOICEDATE, STL.PRODUCT_ID, STL.SIZEDEFINITION_ID, STL.INVENTORY from SOILTICKET ST left join SOILTICKETLINE STL"
			+ " on STL.SOILTICKET_ID = ST.SOILTICKET_ID where ST.ROUTECONTROL_ID = ? and (ST.EXPORTDATE is null or ST.EXPORTDATE = ?) order by ST.SOILTICKETNUMBER, STL.SOILTICKETLINE_ID";

	/**
	 * Writes the soil tickets of the route control not exported yet (a line per ticket line) to a SOILTICKET file
	 * in the folder of the setting SOILTICKETEXPORTFOLDER, then sets their export date.
	 */
	public void exportSoilTicketsFromRouteControl(ProxyCallbackProgressListener progressListener, ScheduledProcessLogFile logProcessing,
			RouteControl routeControl) throws ServerArchipelException {
		// a generated soil ticket not exported yet has the ABS max date as its export date
		int rows = InterfaceFiles.export(routeControl.getPlant(), "SOILTICKETEXPORTFOLDER", "SOILTICKET", EXPORT, routeControl.getID(), obvatia.util.ABSDateUtils.getABSMaxDate());
		// A negative row count means no folder; in that case nothing is marked as exported.
		String message = rows < 0 ? "Soil tickets not exported: the setting SOILTICKETEXPORTFOLDER names no folder"
				: rows + " soil ticket lines exported for route control " + routeControl.getID();
		if (rows >= 0) {
			// Marks the tickets with the same selection the export used (no export date, or the
			// max date) with today's date, so the next run skips them.
			InterfaceFiles.update("update SOILTICKET set EXPORTDATE = ? where ROUTECONTROL_ID = ? and (EXPORTDATE is null or EXPORTDATE = ?)",
					new java.sql.Date(System.currentTimeMillis()), routeControl.getID(), obvatia.util.ABSDateUtils.getABSMaxDate());
		}
		// The listener and the log are both optional.
		if (progressListener != null) {
			progressListener.setMessage(message);
		}
		if (logProcessing != null) {
			logProcessing.addMessageLinePlusNewLine(message);
		}
	}
}
