package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Route stops (ROUTESTOP): the customers a route visits, in sort sequence, each active from its
 * active date (DATEACTIVE) until its inactive date (DATEINACTIVE).
 */
@Repository
public class PDRouteStop extends MappedPD<RouteStop> implements IPDRouteStop {

	/**
	 * The leading space is needed because it is appended straight after "and". DATEINACTIVE is
	 * exclusive: a stop that goes inactive on the date is not active on it. It takes the date
	 * twice.
	 */
	private static final String ACTIVE_ON = " DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?)";

	public PDRouteStop() {
		super(RouteStop.class, "ROUTESTOP", "activeDate=DATEACTIVE", "inactiveDate=DATEINACTIVE");
		// The object's own update info and its edit flag are not columns of their own.
		columns.remove("SYSTEMUSER_ID");
		columns.remove("TIMESTAMP");
		columns.remove("DBFLAG");
		String cols = String.join(", ", columns.keySet());
		// The placeholders are the id, each column, the user and the timestamp. With 10 columns
		// that makes 13 placeholders.
		CREATE = "insert into " + table + " (" + idColumn + ", " + cols + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(columns.size() + 3) + ")";
		// Binding order is the columns, then the user and timestamp, with the id last for the
		// where clause.
		STORE = "update " + table + " set " + String.join(" = ?, ", columns.keySet()) + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + idColumn + " = ?";
		LOAD = getSelect() + " where " + idColumn + " = ?";
	}

	/** The delivery point of the stop, whose business hours the driver keeps. */
	@Override
	public DeliveryPoint getBussHrsPerStop(Stop stop) throws ServerArchipelException {
		long id = queryLong("select NVL(DELIVERYPOINT_ID, -1) from STOP where STOP_ID = ?", stop.getID());
		return id > 0 ? new DeliveryPoint(id) : null;
	}

	/** As getBussHrsPerStop, else the delivery point of the customer's route stop on the stop's route. */
	@Override
	public DeliveryPoint getBussHrsPerStop(Stop stop, long customerID) throws ServerArchipelException {
		DeliveryPoint dp = getBussHrsPerStop(stop);
		if (dp == null) {
			// max() keeps this to one row when the customer has several route stops on the route.
			// NVL turns "no row" into -1 and so into null.
			long id = queryLong("select NVL(max(RS.DELIVERYPOINT_ID), -1) from ROUTESTOP RS join ROUTECONTROL RC on RC.ROUTE_ID = RS.ROUTE_ID"
					+ " join STOP S on S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID where S.STOP_ID = ? and RS.CUSTOMER_ID = ?", stop.getID(), customerID);
			dp = id > 0 ? new DeliveryPoint(id) : null;
		}
		return dp;
	}

	@Override
	public ArrayList getCollectionForMaps(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The stops of the route, in sort sequence. */
	@Override
	public ArrayList getCustomerAndDeliverySchemesForDateField(long routeID) throws ServerArchipelException {
		return query(getSelect() + " where ROUTE_ID = ? order by SORTSEQUENCE", routeID);
	}

	/** The first stop (in sort sequence) of the customer active on the date, on a route of the plant (plantID, when given); null when none. */
	@Override
	public RouteStop getRouteStopForCustomerForDate(long customerID, Date date, int typeOfMerchandise, Object plantID) throws ServerArchipelException {
		// NVL(?, -1) lets a null plantID drop the plant filter, as 0 or below does. The date and
		// the plant are each bound twice.
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and" + ACTIVE_ON + " and (NVL(?, -1) <= 0 or ROUTE_ID in (select ROUTE_ID from ROUTE where PLANT_ID = ?))"
				+ " order by SORTSEQUENCE", customerID, date, date, plantID, plantID);
	}

	@Override
	public RouteStop getRouteStopForCustomerForRoute(long customerID, long routeID, Object plantID, Date date) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and ROUTE_ID = ? and" + ACTIVE_ON + " order by SORTSEQUENCE", customerID, routeID, date, date);
	}

	/** The stops of the customer at the delivery point and on the routes of the plant (each when above 0). */
	@Override
	public int getNoOfRouteStopsForCustomer(long customerID, long deliveryPointID, long plantID) throws ServerArchipelException {
		return (int) queryLong("select count(*) from ROUTESTOP where CUSTOMER_ID = ? and (? <= 0 or DELIVERYPOINT_ID = ?)"
				+ " and (? <= 0 or ROUTE_ID in (select ROUTE_ID from ROUTE where PLANT_ID = ?))", customerID, deliveryPointID, deliveryPointID, plantID, plantID);
	}

	/**
	 * The stops of the route control's route active on its driving date, in sort sequence (descending unless sortAsc), each
	 * with the route control's STOP of its customer when there is one already (its id; else none, and the generation makes it).
	 */
	@Override
	public ArrayList<RouteStop> getRouteStopsAtCustomersToDeliver(RouteControl routeControl, long businessUnitID, boolean sortAsc, boolean filterForInternalBU)
			throws ServerArchipelException {
		// STOP_ID is read from STOP instead of ROUTESTOP. A STOP without a ROUTESTOP_ID matches
		// any route stop of its customer, and max() picks one STOP when several match.
		StringBuilder cols = new StringBuilder();
		for (String c : columns.keySet()) {
			cols.append(", ").append("STOP_ID".equals(c) ? "(select max(S.STOP_ID) from STOP S where S.ROUTECONTROL_ID = ? and S.CUSTOMER_ID = RS.CUSTOMER_ID"
					+ " and (S.ROUTESTOP_ID is null or S.ROUTESTOP_ID = RS.ROUTESTOP_ID))" : "RS." + c);
		}
		// The subquery's placeholder comes first in the text, so the route control id binds before
		// the route id and the date pair.
		return query("select RS." + idColumn + cols + ", RS.SYSTEMUSER_ID, RS.TIMESTAMP from ROUTESTOP RS where RS.ROUTE_ID = ? and RS.DATEACTIVE <= ?"
				+ " and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?) order by RS.SORTSEQUENCE" + (sortAsc ? "" : " desc"),
				routeControl.getID(), routeControl.getRoute().getID(), routeControl.getDrivingDate(), routeControl.getDrivingDate());
	}

	/**
	 * The stops of the route control at customers whose route stop is active on the original driving date, in sort
	 * sequence (in stop number order with byStopNumber): each with the route control's STOP (its id, number and status;
	 * the id also as update user, which the invoice generators take as the stop's id) and whether the customer's
	 * invoice business unit (else its default one) is the business unit.
	 */
	@Override
	public java.util.List<RouteStop> getRouteStopsAtCustomersToInvoiceForDirectUS(RouteControl routeControl, Date originalDrivingDate, BusinessUnit businessUnit,
			InvoiceFrequency invoiceFrequency, boolean byStopNumber) throws ServerArchipelException {
		// Columns not in this map are read from ROUTESTOP. The INVOICEBUTHISBU placeholder sits in
		// the select list, so the business unit id binds first.
		java.util.Map<String, String> fromStop = java.util.Map.of("STOP_ID", "S.STOP_ID", "STOPNUMBER", "S.STOPNUMBER", "STOPSTATUS", "S.STATUS",
				"INVOICEBUTHISBU", "case when NVL(C.DEFAULTINVOICEBUSINESSUNIT_ID, C.DEFAULTBUSINESSUNIT_ID) = ? then 'Y' else 'N' end");
		StringBuilder cols = new StringBuilder();
		for (String c : columns.keySet()) {
			cols.append(", ").append(fromStop.getOrDefault(c, "RS." + c));
		}
		// S.STOP_ID fills the update user slot. The inner join leaves out customers that have no
		// STOP on this route control.
		java.util.List<RouteStop> stops = query("select RS." + idColumn + cols + ", S.STOP_ID, RS.TIMESTAMP from ROUTESTOP RS join STOP S on S.ROUTECONTROL_ID = ?"
				+ " and S.CUSTOMER_ID = RS.CUSTOMER_ID and (S.ROUTESTOP_ID is null or S.ROUTESTOP_ID = RS.ROUTESTOP_ID)"
				+ " join CUSTOMER C on C.CUSTOMER_ID = RS.CUSTOMER_ID where RS.ROUTE_ID = ? and RS.DATEACTIVE <= ?"
				+ " and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?) order by " + (byStopNumber ? "S.STOPNUMBER" : "RS.SORTSEQUENCE"),
				businessUnit.getID(), routeControl.getID(), routeControl.getRoute().getID(), originalDrivingDate, originalDrivingDate);
		// each with its customer's row: the sample invoices filter the stops on the customer's number, chain or master account
		for (RouteStop stop : stops) {
			if (stop.getCustomer() != null) {
				genericLoadInfo(stop.getCustomer());
			}
		}
		return stops;
	}
}
