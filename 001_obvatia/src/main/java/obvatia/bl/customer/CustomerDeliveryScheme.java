/*
 * Describes one delivery scheme of a customer: a code, a day, a frequency and a week offset,
 * whether it is active, and the route stops that serve it. The customer is held only by id. The
 * code, the user-language description, the frequency and the offset can be set but are not read
 * back through this class.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.delivery.RouteStop;

/**
 * Customer delivery scheme.
 */
public class CustomerDeliveryScheme extends PersistentObjectDesc {

	private boolean active;
	private ArrayList<RouteStop> allRoutes;
	private String code;
	private long customerID;
	private Day day;
	private String descriptionUserLang;
	private int frequency;
	private int offsetWeek;

	public CustomerDeliveryScheme() {
	}

	public CustomerDeliveryScheme(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<RouteStop> getAllRoutes() {
		return allRoutes;
	}

	public void setAllRoutes(ArrayList<RouteStop> allRoutes) {
		// Stores the caller's list itself, so later changes to that list show through
		// getAllRoutes.
		this.allRoutes = allRoutes;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public void setDescriptionUserLang(String descriptionUserLang) {
		this.descriptionUserLang = descriptionUserLang;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setOffsetWeek(int offsetWeek) {
		this.offsetWeek = offsetWeek;
	}
}
