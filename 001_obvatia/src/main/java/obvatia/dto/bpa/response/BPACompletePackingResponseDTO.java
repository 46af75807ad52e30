/*
 * Mobile response reporting a route control id and its packing status code after packing is
 * completed; both are primitives and read 0 if never set.
 */
package obvatia.dto.bpa.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Result of completing bulk packing.
 */
public class BPACompletePackingResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private int packingStatus;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public int getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}
}
