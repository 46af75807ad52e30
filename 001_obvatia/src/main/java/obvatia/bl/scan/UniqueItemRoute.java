/*
 * Keeps two sets of route data side by side, each a date, a Route and a Stop: the planned out and
 * the last out. Each getter and setter reads or writes one field only; nothing here moves planned
 * values into the last-out ones, so the caller updates both sets.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;

/**
 * Business object: unique item route.
 */
public class UniqueItemRoute extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The planned out route, stop and date are independent fields; setting one leaves the other
	 * two as they were.
	 */
	private Route plannedOutRoute;
	private Stop plannedOutStop;
	/**
	 * The last out date, route and stop are also set one at a time, so they match only if the
	 * caller sets all three.
	 */
	private Date lastOutDate;
	private Route lastOutRoute;
	private Stop lastOutStop;
	private Date plannedOutDate;

	public UniqueItemRoute() {
	}

	public UniqueItemRoute(long id) {
		super(id);
	}

	public Date getPlannedOutDate() {
		return plannedOutDate;
	}

	public void setPlannedOutDate(Date plannedOutDate) {
		this.plannedOutDate = plannedOutDate;
	}

	public Date getLastOutDate() {
		return lastOutDate;
	}

	public void setLastOutDate(Date lastOutDate) {
		this.lastOutDate = lastOutDate;
	}

	public Route getLastOutRoute() {
		return lastOutRoute;
	}

	public void setLastOutRoute(Route lastOutRoute) {
		this.lastOutRoute = lastOutRoute;
	}

	public Stop getLastOutStop() {
		return lastOutStop;
	}

	public void setLastOutStop(Stop lastOutStop) {
		this.lastOutStop = lastOutStop;
	}

	public Route getPlannedOutRoute() {
		return plannedOutRoute;
	}

	public void setPlannedOutRoute(Route plannedOutRoute) {
		this.plannedOutRoute = plannedOutRoute;
	}

	public Stop getPlannedOutStop() {
		return plannedOutStop;
	}

	public void setPlannedOutStop(Stop plannedOutStop) {
		this.plannedOutStop = plannedOutStop;
	}

}
