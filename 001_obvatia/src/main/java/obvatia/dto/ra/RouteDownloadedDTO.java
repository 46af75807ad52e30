/*
 * Pairs a route id with a route control id, the form in which MobileDeviceDataDTO lists downloaded
 * routes; both read as 0 when unset.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A route control the device downloaded.
 */
public class RouteDownloadedDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeID;
	private long routeControlID;

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
