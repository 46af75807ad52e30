/*
 * Request bean naming, by its long routeControlID, the route control whose truck loading is to
 * end; an unset ID reads 0.
 */
package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * Ends truck loading of a route control.
 */
public class TLAFinishTruckLoadingRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
