package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * Asks the loading state of a route control.
 */
public class TLATruckLoadingInfoRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The only input; 0 when unset, since a long cannot be null.
	 */
	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
