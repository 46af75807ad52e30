/*
 * Declares the route stop persistence contract on top of the generic RouteStop delegate. It adds
 * lookups by stop, customer, route, date and plant, a count per customer, a loader of extra info,
 * and stop lists for a route control. Each method declared here throws ServerArchipelException on
 * failure.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of route stop.
 */
public interface IPDRouteStop extends IPersistenceDelegate<RouteStop> {

	public DeliveryPoint getBussHrsPerStop(Stop stop) throws ServerArchipelException;

	/** The business hours of the delivery point of a customer, when no stop is given. */
	public DeliveryPoint getBussHrsPerStop(Stop stop, long customerID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, as getCustomerAndDeliverySchemesForDateField also does, so callers
	 * must cast its elements.
	 */
	public ArrayList getCollectionForMaps(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public ArrayList getCustomerAndDeliverySchemesForDateField(long routeID) throws ServerArchipelException;

	/**
	 * Here and in getRouteStopForCustomerForRoute the plant id is an Object, while
	 * getNoOfRouteStopsForCustomer takes it as a long.
	 */
	public RouteStop getRouteStopForCustomerForDate(long customerID, Date date, int typeOfMerchandise, Object plantID) throws ServerArchipelException;

	public void loadInfo(RouteStop routeStop) throws ServerArchipelException;

	public RouteStop getRouteStopForCustomerForRoute(long customerID, long routeID, Object plantID, Date date) throws ServerArchipelException;

	public int getNoOfRouteStopsForCustomer(long customerID, long deliveryPointID, long plantID) throws ServerArchipelException;

	public ArrayList<RouteStop> getRouteStopsAtCustomersToDeliver(RouteControl routeControl, long businessUnitID, boolean sortAsc, boolean filterForInternalBU) throws ServerArchipelException;

	/**
	 * Unlike getRouteStopsAtCustomersToDeliver, which takes a business unit id, this takes the
	 * BusinessUnit object and returns a List rather than an ArrayList.
	 */
	public java.util.List<RouteStop> getRouteStopsAtCustomersToInvoiceForDirectUS(RouteControl routeControl, Date originalDrivingDate, BusinessUnit businessUnit, InvoiceFrequency invoiceFrequency, boolean byStopNumber) throws ServerArchipelException;

}
