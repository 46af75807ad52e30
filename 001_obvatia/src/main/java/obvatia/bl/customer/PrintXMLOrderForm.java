package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;

/**
 * Print x m l order form.
 */
@Service
public class PrintXMLOrderForm {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2947
	public boolean exportOrderFormReportsToXML(ArrayList routeControls, String printerLocation) {
		return false;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2957
	public boolean exportOrderFormReportsToXML(RouteControl rc, String printerLocation, ArrayList stopIDs) {
		return false;
	}
}
