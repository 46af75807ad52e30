/*
 * Serializable request carrying a route control id and a customer id; both are primitive longs, so
 * an unset value reads as 0 rather than null.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Asks the bulk packing lines of a route control.
 */
public class BPABulkPackingRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private long customerID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
