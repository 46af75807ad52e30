/*
 * A persistent stop on a route for a customer and delivery point within a route control. It
 * carries the route stop, a contact person, several int codes, a stop number, a delivery fee and a
 * route stop code. Two self-references, moveOutStop and moveToStop, link it to other Stop objects,
 * and the class does not keep them symmetric. MyStopComparator sorts stops by stop number.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.customer.ContactPerson;

/**
 * Business object Stop.
 */
public class Stop extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public Stop() {
	}

	/**
	 * Only the ID is set; all references stay null and all numbers stay 0.
	 */
	public Stop(long id) {
		setID(id);
	}

	private Customer customer;
	private DeliveryPoint deliveryPoint;
	/**
	 * Setting one of these does not set the opposite link on the other stop, so callers must
	 * update both sides.
	 */
	private Stop moveOutStop;
	private Stop moveToStop;
	private RouteControl routeControl;
	private RouteStop routeStop;
	/**
	 * scrutinyStatus, services, status and stopType are plain ints, and no allowed range is
	 * enforced here.
	 */
	private int scrutinyStatus;
	private int services;
	private int status;
	/**
	 * The key that MyStopComparator sorts by.
	 */
	private int stopNumber;
	private boolean hasContact;
	private int stopType;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Stop getMoveOutStop() {
		return moveOutStop;
	}

	public void setMoveOutStop(Stop moveOutStop) {
		this.moveOutStop = moveOutStop;
	}

	public Stop getMoveToStop() {
		return moveToStop;
	}

	public void setMoveToStop(Stop moveToStop) {
		this.moveToStop = moveToStop;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public int getScrutinyStatus() {
		return scrutinyStatus;
	}

	public void setScrutinyStatus(int scrutinyStatus) {
		this.scrutinyStatus = scrutinyStatus;
	}

	public int getServices() {
		return services;
	}

	public void setServices(int services) {
		this.services = services;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public boolean isHasContact() {
		return hasContact;
	}

	public void setHasContact(boolean hasContact) {
		this.hasContact = hasContact;
	}

	public int getStopType() {
		return stopType;
	}

	public void setStopType(int stopType) {
		this.stopType = stopType;
	}

	/**
	 * An int, so fractional fees cannot be held.
	 */
	private int deliveryFee;

	public int getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	private ContactPerson contactPerson;

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	/** Orders stops by their stop number. */
	public static class MyStopComparator implements java.util.Comparator<Stop>, java.io.Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(Stop s1, Stop s2) {
			// Integer.compare avoids the overflow that subtracting could cause. For example, stops
			// 3 and 7 give a negative result, so 3 sorts first. Equal numbers give 0, so a TreeSet
			// using this comparator keeps only one stop per number. A null stop throws.
			return Integer.compare(s1.getStopNumber(), s2.getStopNumber());
		}
	}

	/**
	 * Stored apart from routeStop and not read from it.
	 */
	private String routeStopCode;

	public String getRouteStopCode() {
		return routeStopCode;
	}

	public void setRouteStopCode(String routeStopCode) {
		this.routeStopCode = routeStopCode;
	}
}
