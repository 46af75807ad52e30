package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;

import obvatia.bl.customer.Customer;

import obvatia.bl.delivery.Route;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.RouteStop;

/**
 * IPDRouteStop.
 */
public interface IPDRouteStop extends IPersistenceDelegate<RouteStop> {

	// generated-members
	public DeliveryPoint getBussHrsPerStop(Stop stop) throws ServerArchipelException;

	public ArrayList getCollectionForMaps(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public ArrayList getCustomerAndDeliverySchemesForDateField(long value) throws ServerArchipelException;

	public RouteStop getRouteStopForCustomerForDate(long value, Date date, int value2, Object value3) throws ServerArchipelException;

	public void loadInfo(RouteStop routeStop) throws ServerArchipelException;

	public Route getRouteStopForCustomerForRoute(long value, long value2, Object value3, Date date) throws ServerArchipelException;

	public int getNoOfRouteStopsForCustomer(long value, long value2, long value3) throws ServerArchipelException;

	public ArrayList<RouteStop> getRouteStopsAtCustomersToDeliver(RouteControl routeControl, long value, boolean value2, boolean value3) throws ServerArchipelException;

}
