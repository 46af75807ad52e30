package obvatia.bl.customer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Order forms of route controls as plain text (ASCII) files for the order-form printer.
 */
@Service
public class PrintASCIIOrderForm {

	/**
	 * Writes the order forms of the route control's stops (only the given stops, as Stop objects or
	 * ids, when any) as plain text to OrderForm_&lt;route control id&gt;.txt in the plant's
	 * ASCIIORDERFORMFOLDER, which the order-form printer picks up: per stop a line
	 * "stop;customer number;customer name;product codes". Nothing when the folder is not set or
	 * there is no stop.
	 */
	public void printOrderFormReportsForRouteControlAndStops(RouteControl rc, ArrayList stops) throws ServerArchipelException {
		// The folder setting is read per plant of the current session's business unit. Without a
		// folder, nothing is queried or written.
		String dir = AppServer.getInstance().getStringSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "ASCIIORDERFORMFOLDER");
		if (dir == null || dir.isEmpty()) {
			return;
		}
		// An empty set means every stop of the route control is written.
		java.util.Set<Long> wanted = new java.util.HashSet<>();
		if (stops != null) {
			for (Object stop : stops) {
				// Stops may come as persistent objects or as numeric ids. Any other element type
				// throws ClassCastException.
				wanted.add(stop instanceof PersistentObject ? ((PersistentObject) stop).getID() : ((Number) stop).longValue());
			}
		}
		StringBuilder text = new StringBuilder();
		// Stop number order sets the line order in the file.
		for (long stopID : MappedPD.queryIDs("select STOP_ID from STOP where ROUTECONTROL_ID = ? order by STOPNUMBER", rc.getID())) {
			if (!wanted.isEmpty() && !wanted.contains(stopID)) {
				continue;
			}
			// Each stop takes four further queries: customer, number, name and product codes.
			long customerID = MappedPD.queryLong("select CUSTOMER_ID from STOP where STOP_ID = ?", stopID);
			text.append(stopID).append(';').append(MappedPD.queryLong("select CUSTOMERNUMBER from CUSTOMER where CUSTOMER_ID = ?", customerID)).append(';')
					.append(MappedPD.queryString("select NAME from CUSTOMER where CUSTOMER_ID = ?", customerID)).append(';')
					.append(MappedPD.queryString("select LISTAGG(P.CODE, ',') within group (order by P.CODE) from PRODUCTLISTPERCUSTOMER L join PRODUCT P"
							+ " on P.PRODUCT_ID = L.PRODUCT_ID where L.CUSTOMER_ID = ? and (L.DATEINACTIVE is null or L.DATEINACTIVE >= CURRENT_DATE)", customerID))
					.append(System.lineSeparator());
		}
		// No stop matched, so no file is written, and an earlier file of this route control stays
		// as it was.
		if (text.length() == 0) {
			return;
		}
		try {
			File folder = new File(dir);
			// The result of mkdirs is not checked. A folder that cannot be made shows up as an
			// IOException from the write.
			folder.mkdirs();
			// Files.write replaces an existing file of the same route control.
			Files.write(new File(folder, "OrderForm_" + rc.getID() + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Write errors go to the handler instead of to the caller.
			ExceptionHandlerServer.handle(e);
		}
	}

	/** The order forms of all stops of each route control (see the other method). */
	public void printOrderFormReportsForRouteControls(ArrayList routeControls) throws ServerArchipelException {
		// Each route control gets its own file; null stops means all of its stops.
		for (Object rc : routeControls) {
			printOrderFormReportsForRouteControlAndStops((RouteControl) rc, null);
		}
	}
}
