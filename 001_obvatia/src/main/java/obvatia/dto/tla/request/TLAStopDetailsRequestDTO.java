/*
 * Request bean addressing one stop by two long keys, the route control ID and the stop ID; both
 * default to 0 when their setters are not called.
 */
package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * Asks the details of a stop.
 */
public class TLAStopDetailsRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private long stopID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}
}
