/*
 * Persisted, described day with a day number, flags for an active customer delivery day and for
 * being active in future, and a list of route stops.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * Day.
 */
public class Day extends PersistentObjectDesc {

	private boolean activeCustomerDeliveryDay;
	private boolean activeInFuture;
	private byte dayNumber;
	private String description;
	/**
	 * Raw ArrayList, so element types are not checked; setRouteStops keeps the caller's list
	 * itself.
	 */
	private ArrayList routeStops;

	public Day() {
	}

	public Day(long id) {
		super(id);
	}

	/**
	 * super(id) with an int picks an int constructor of the superclass if one exists, otherwise it
	 * widens to the long one.
	 */
	public Day(int id) {
		super(id);
	}

	public boolean isActiveCustomerDeliveryDay() {
		return activeCustomerDeliveryDay;
	}

	public void setActiveCustomerDeliveryDay(boolean activeCustomerDeliveryDay) {
		this.activeCustomerDeliveryDay = activeCustomerDeliveryDay;
	}

	public void setActiveInFuture(boolean activeInFuture) {
		this.activeInFuture = activeInFuture;
	}

	public byte getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(byte dayNumber) {
		this.dayNumber = dayNumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRouteStops(ArrayList routeStops) {
		this.routeStops = routeStops;
	}
}
