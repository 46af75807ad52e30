/*
 * Persistent consignment note for a customer: its business unit, route, stop number and delivery
 * date, each with a plain getter and setter.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object: consignment note.
 */
public class ConsignmentNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Date deliveryDate;
	private Route route;
	/**
	 * stopNumber is 0 on a new object, and no code here checks it against the stops of the route.
	 */
	private int stopNumber;
	/**
	 * The business unit is set on its own and is not derived from the customer or the route.
	 */
	private BusinessUnit businessUnit;

	public ConsignmentNote() {
	}

	public ConsignmentNote(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

}
