/*
 * Serializable request naming the route control whose packing ends, with a flag for driving with
 * empties; an unset flag reads false and an unset id reads 0.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Ends bulk packing of a route control.
 */
public class BPACompletePackingRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private boolean drivingWithEmpties;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public boolean isDrivingWithEmpties() {
		return drivingWithEmpties;
	}

	public void setDrivingWithEmpties(boolean drivingWithEmpties) {
		this.drivingWithEmpties = drivingWithEmpties;
	}
}
