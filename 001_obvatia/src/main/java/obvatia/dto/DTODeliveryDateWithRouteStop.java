/*
 * Serializable carrier of a planned out date kept as a long, together with the IDs of the route
 * and stop planned for it; all three start at 0.
 */
package obvatia.dto;

import java.io.Serializable;

/**
 * The planned out date (as a long) with the route and stop of that delivery.
 */
public class DTODeliveryDateWithRouteStop implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a plain long rather than a date type; the getter and setter pass the number
	 * through unchanged, so any conversion is up to the caller.
	 */
	private long lplannedOutDate;
	private long plannedOutRouteID;
	private long plannedOutStopID;

	public long getLplannedOutDate() {
		return lplannedOutDate;
	}

	public void setLplannedOutDate(long lplannedOutDate) {
		this.lplannedOutDate = lplannedOutDate;
	}

	public long getPlannedOutRouteID() {
		return plannedOutRouteID;
	}

	public void setPlannedOutRouteID(long plannedOutRouteID) {
		this.plannedOutRouteID = plannedOutRouteID;
	}

	public long getPlannedOutStopID() {
		return plannedOutStopID;
	}

	public void setPlannedOutStopID(long plannedOutStopID) {
		this.plannedOutStopID = plannedOutStopID;
	}
}
