package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;

/**
 * Print a s c i i order form.
 */
@Service
public class PrintASCIIOrderForm {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2938
	public void printOrderFormReportsForRouteControlAndStops(RouteControl rc, ArrayList stops) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2929
	public void printOrderFormReportsForRouteControls(ArrayList routeControls) {
		
	}
}
