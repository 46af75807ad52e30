/*
 * Names a packing note, the route control it belongs to and a flag for driving with empties, on
 * top of the members inherited from DTOMobileResponse. The ids are 0 and the flag false until set.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

/**
 * A packing note to complete, and its route control.
 */
public class PAProcessPNDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long packingNoteID;
	private long routeControlID;
	private boolean drivingWithEmpties;

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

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
