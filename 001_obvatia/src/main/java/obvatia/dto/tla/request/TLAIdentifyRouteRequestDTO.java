package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * A route-control barcode scanned to start truck loading.
 */
public class TLAIdentifyRouteRequestDTO implements Serializable {

	/**
	 * Set by hand, so field changes don't alter it; changing it rejects older streams.
	 */
	private static final long serialVersionUID = 1L;

	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
