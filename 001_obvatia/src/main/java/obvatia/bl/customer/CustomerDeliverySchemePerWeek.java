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
	private ArrayList allDays;
	private List<RouteStop> allRoutes;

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

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/customer/PDCustomerDeliveryScheme.java:496
	public void addDay(Day p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/customer/PDCustomerDeliveryScheme.java:503
	public void addRoutes(Object p0) {
		
	}
}
