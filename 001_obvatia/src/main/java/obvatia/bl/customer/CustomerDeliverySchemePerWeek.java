package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import obvatia.bl.DescriptionObject;
import obvatia.bl.delivery.RouteStop;

/**
 * Customer delivery scheme per week.
 */
public class CustomerDeliverySchemePerWeek extends DeliveryScheme {

	private boolean active;
	/**
	 * Both lists start empty, so addDay and addRoutes meet null only after setAllDays(null).
	 */
	private ArrayList allDays = new ArrayList();
	private List<RouteStop> allRoutes = new ArrayList<>();

	public CustomerDeliverySchemePerWeek() {
	}

	public CustomerDeliverySchemePerWeek(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllDays() {
		return allDays;
	}

	public void setAllDays(ArrayList allDays) {
		this.allDays = allDays;
	}

	public List<RouteStop> getAllRoutes() {
		return allRoutes;
	}

	public void addDay(Day day) {
		allDays.add(day);
	}

	/** Adds the route stops of a day (a list of RouteStop) to the routes of the scheme. */
	@SuppressWarnings("unchecked")
	public void addRoutes(Object routes) {
		// A null argument adds nothing.
		if (routes != null) {
			// A non-List argument throws ClassCastException here. Element types are checked only
			// when elements are read as RouteStop.
			allRoutes.addAll((List<RouteStop>) routes);
		}
	}
}
