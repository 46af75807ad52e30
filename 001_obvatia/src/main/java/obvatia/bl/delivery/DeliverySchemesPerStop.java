/*
 * Persistent record joining a day, a delivery scheme and a route stop for one customer, with plain
 * getters and setters and no logic.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;

/**
 * Business object: delivery schemes per stop.
 */
public class DeliverySchemesPerStop extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Day day;
	/**
	 * A bare customer ID rather than a customer object, and nothing here checks it.
	 */
	private long customer;
	private DeliveryScheme deliveryscheme;
	private RouteStop routeStop;

	public DeliverySchemesPerStop() {
	}

	public DeliverySchemesPerStop(long id) {
		super(id);
	}

	public long getCustomer() {
		return customer;
	}

	public void setCustomer(long customer) {
		this.customer = customer;
	}

	public DeliveryScheme getDeliveryscheme() {
		return deliveryscheme;
	}

	public void setDeliveryscheme(DeliveryScheme deliveryscheme) {
		this.deliveryscheme = deliveryscheme;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

}
