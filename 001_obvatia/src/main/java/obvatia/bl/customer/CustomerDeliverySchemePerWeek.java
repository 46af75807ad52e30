package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.customer.PDCustomerDeliveryScheme;

/**
 * Customer delivery scheme per week.
 */
public class CustomerDeliverySchemePerWeek extends PersistentObject {

	private boolean active;
	private ArrayList allDays;
	private String code;
	private boolean customerDeliverySchemeActive;
	private int frequency;
	private int offsetWeek;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomerDeliverySchemeActive(boolean customerDeliverySchemeActive) {
		this.customerDeliverySchemeActive = customerDeliverySchemeActive;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setOffsetWeek(int offsetWeek) {
		this.offsetWeek = offsetWeek;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/customer/PDCustomerDeliveryScheme.java:496
	public void addDay(Day p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/customer/PDCustomerDeliveryScheme.java:503
	public void addRoutes(Object p0) {
		
	}
}
