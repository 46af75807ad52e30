/*
 * Serializable request with a route id, a business unit id and a packing status code, the same
 * three fields as BPARouteControlRequestDTO; all are primitives, so any left unset reach the
 * receiver as 0.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Asks the delivery days of a route to pack for.
 */
public class BPADeliveryDayRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeID;
	private long businessUnitID;
	private int packingStatus;

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public int getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}
}
