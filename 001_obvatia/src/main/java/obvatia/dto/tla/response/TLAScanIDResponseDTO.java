package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;

/**
 * Whether a scanned ID code belongs to the route control's truck.
 */
public class TLAScanIDResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * False unless set, so a response never filled in reads as not this truck's.
	 */
	private boolean truckOfRouteControl;

	public boolean isTruckOfRouteControl() {
		return truckOfRouteControl;
	}

	public void setTruckOfRouteControl(boolean truckOfRouteControl) {
		this.truckOfRouteControl = truckOfRouteControl;
	}
}
