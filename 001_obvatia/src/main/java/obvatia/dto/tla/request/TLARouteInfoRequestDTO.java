package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * Asks the truck-loading info of a route control.
 */
public class TLARouteInfoRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long: never null, so an unset request carries 0.
	 */
	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
