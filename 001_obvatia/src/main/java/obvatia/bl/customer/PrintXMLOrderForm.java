package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Print x m l order form.
 */
@Service
public class PrintXMLOrderForm {

	/** Writes the order forms of each route control (see the other overload); true when any had a stop. */
	public boolean exportOrderFormReportsToXML(ArrayList routeControls, String printerLocation) throws ServerArchipelException {
		// The |= does not short-circuit, so every route control is exported even after one
		// returned true.
		boolean exported = false;
		for (Object rc : routeControls) {
			exported |= exportOrderFormReportsToXML((RouteControl) rc, printerLocation, null);
		}
		return exported;
	}

	/**
	 * Writes the order forms of the route control's stops (only those of stopIDs when given) to
	 * OrderForm_&lt;route control id&gt;.xml in folder printerLocation: per stop the customer and the
	 * product codes of its product list. False (and no file) when there is no stop.
	 */
	public boolean exportOrderFormReportsToXML(RouteControl rc, String printerLocation, ArrayList stopIDs) throws ServerArchipelException {
		// The route control id is a number, so it needs no escaping here.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<orderForms routeControl=\"" + rc.getID() + "\">\n");
		boolean hasStops = false;
		for (long stopID : MappedPD.queryIDs("select STOP_ID from STOP where ROUTECONTROL_ID = ? order by STOPNUMBER", rc.getID())) {
			// Null means all stops, while an empty list excludes every stop. The id is boxed to
			// Long for contains, so the list must hold Long values to match.
			if (stopIDs != null && !stopIDs.contains(stopID)) {
				continue;
			}
			hasStops = true;
			long customerID = MappedPD.queryLong("select CUSTOMER_ID from STOP where STOP_ID = ?", stopID);
			xml.append("  <orderForm stop=\"").append(stopID)
					.append("\" customerNumber=\"").append(MappedPD.queryLong("select CUSTOMERNUMBER from CUSTOMER where CUSTOMER_ID = ?", customerID))
					.append("\" customerName=\"").append(escape(MappedPD.queryString("select NAME from CUSTOMER where CUSTOMER_ID = ?", customerID)))
					.append("\" products=\"").append(escape(MappedPD.queryString("select LISTAGG(P.CODE, ',') within group (order by P.CODE) from PRODUCTLISTPERCUSTOMER L"
							+ " join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID where L.CUSTOMER_ID = ? and (L.DATEINACTIVE is null or L.DATEINACTIVE >= CURRENT_DATE)", customerID)))
					.append("\"/>\n");
		}
		if (!hasStops) {
			return false;
		}
		try {
			// Unlike the ASCII form, no folder is created; printerLocation must already exist. The
			// closing tag is added only at this point.
			Files.write(new File(printerLocation, "OrderForm_" + rc.getID() + ".xml").toPath(), xml.append("</orderForms>\n").toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Any failure goes to the handler, and true is still returned because stops were
			// found.
			ExceptionHandlerServer.handle(e);
		}
		return true;
	}

	/**
	 * Escapes &, < and " for use inside double-quoted attributes. The & goes first so the entities
	 * added after it are not escaped again. Null becomes an empty attribute.
	 */
	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
