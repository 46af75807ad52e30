/*
 * Response bean echoing the routeControlID asked about together with a loadingStarted flag; the
 * flag reads false and the ID 0 unless the setters ran, so a fresh instance reports loading as not
 * started.
 */
package obvatia.dto.tla.response;

import obvatia.dto.DTOMobileResponse;

/**
 * The loading state of a route control.
 */
public class TLATruckLoadingInfoResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private boolean loadingStarted;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public boolean isLoadingStarted() {
		return loadingStarted;
	}

	public void setLoadingStarted(boolean loadingStarted) {
		this.loadingStarted = loadingStarted;
	}
}
