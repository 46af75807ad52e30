package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * Marks a loaded route control ready for transfer.
 */
public class TLAMarkReadyForTransferRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the route control is sent; a request never given one carries 0.
	 */
	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
