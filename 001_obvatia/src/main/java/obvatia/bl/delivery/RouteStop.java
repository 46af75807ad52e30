/*
 * Describes one stop on a route: the customer, delivery point and contact person served, the route
 * and an optional return route, and the periods in which the stop and its instructions apply. It
 * also holds numbers for ordering, fees, soil tickets, service and travel minutes. Each field has
 * a plain getter and setter without validation or derived values, so any consistency between
 * fields, such as dates being in order, is up to the callers.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;

/**
 * Business object: route stop.
 */
public class RouteStop extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both activeDate and inactiveDate start null and are stored as given; this class never
	 * compares one with the other.
	 */
	private Date activeDate;
	private ContactPerson contactPerson;
	private Customer customer;
	private char dbFlag;
	private int deliveryFee;
	private DeliveryPoint deliveryPoint;
	private Date inactiveDate;
	/**
	 * A second Route reference besides route. The two may be the same object or different ones,
	 * and either may be null.
	 */
	private Route returnRoute;
	private String routListInstructions;
	private Route route;
	private int soilTickets;
	/**
	 * Held as a short, so its range is -32768 to 32767. An int must be cast when passed to the
	 * setter, and the cast wraps any larger value; for example, 40000 becomes -25536.
	 */
	private short sortSequence;
	/**
	 * Kept apart from the id held by PersistentObject. The two are separate values, and nothing
	 * here ties one to the other.
	 */
	private long stopID;
	private int stopNumber;
	private int stopStatus;
	private int stopType;
	private long systemUserID;
	private boolean invoiceBuThisBu;
	private String containerNumber;
	private int expectedSortPercentage;
	/**
	 * Like the active dates, the instruction period is made of two independent dates that start
	 * null. No check keeps the start on or before the end.
	 */
	private Date instructionsEndDate;
	private Date instructionsStartDate;
	private int serviceMinutes;
	/**
	 * Stored as given; this class never sets or refreshes the timestamp itself.
	 */
	private Timestamp timestamp;
	private int travelMinutes;

	public RouteStop() {
	}

	public RouteStop(long id) {
		super(id);
	}

	public Date getActiveDate() {
		return activeDate;
	}

	public void setActiveDate(Date activeDate) {
		this.activeDate = activeDate;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Date getInactiveDate() {
		return inactiveDate;
	}

	public void setInactiveDate(Date inactiveDate) {
		this.inactiveDate = inactiveDate;
	}

	public Route getReturnRoute() {
		return returnRoute;
	}

	public void setReturnRoute(Route returnRoute) {
		this.returnRoute = returnRoute;
	}

	public String getRoutListInstructions() {
		return routListInstructions;
	}

	public void setRoutListInstructions(String routListInstructions) {
		this.routListInstructions = routListInstructions;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getSoilTickets() {
		return soilTickets;
	}

	public void setSoilTickets(int soilTickets) {
		this.soilTickets = soilTickets;
	}

	public short getSortSequence() {
		return sortSequence;
	}

	public void setSortSequence(short sortSequence) {
		this.sortSequence = sortSequence;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public int getStopStatus() {
		return stopStatus;
	}

	public void setStopStatus(int stopStatus) {
		this.stopStatus = stopStatus;
	}

	public int getStopType() {
		return stopType;
	}

	public void setStopType(int stopType) {
		this.stopType = stopType;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public boolean isInvoiceBuThisBu() {
		return invoiceBuThisBu;
	}

	public void setInvoiceBuThisBu(boolean invoiceBuThisBu) {
		this.invoiceBuThisBu = invoiceBuThisBu;
	}

	public String getContainerNumber() {
		return containerNumber;
	}

	public void setContainerNumber(String containerNumber) {
		this.containerNumber = containerNumber;
	}

	public int getExpectedSortPercentage() {
		return expectedSortPercentage;
	}

	public void setExpectedSortPercentage(int expectedSortPercentage) {
		this.expectedSortPercentage = expectedSortPercentage;
	}

	public Date getInstructionsEndDate() {
		return instructionsEndDate;
	}

	public void setInstructionsEndDate(Date instructionsEndDate) {
		this.instructionsEndDate = instructionsEndDate;
	}

	public Date getInstructionsStartDate() {
		return instructionsStartDate;
	}

	public void setInstructionsStartDate(Date instructionsStartDate) {
		this.instructionsStartDate = instructionsStartDate;
	}

	public int getServiceMinutes() {
		return serviceMinutes;
	}

	public void setServiceMinutes(int serviceMinutes) {
		this.serviceMinutes = serviceMinutes;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public int getTravelMinutes() {
		return travelMinutes;
	}

	public void setTravelMinutes(int travelMinutes) {
		this.travelMinutes = travelMinutes;
	}

}
