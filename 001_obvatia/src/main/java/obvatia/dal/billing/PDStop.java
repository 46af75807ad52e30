/*
 * Reads and writes customer stops on route controls through the query, queryOne, queryLong and
 * execute helpers inherited from BillingMappedPD, with getSelect giving the stop columns. Stops
 * are created two ways: createStops walks the customer's active route stops and adds one stop per
 * unsettled route control of each route from a date on, and getStopForCustomerForRoute adds one
 * stop at the end of a route control when a lookup finds none. Status checks wrap STATUS in
 * nvl(..., 1), so a NULL status counts as open. The interface methods after the marked comment
 * throw UnsupportedOperationException on any call.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.StopVO;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.product.SqlRows;
import obvatia.dto.delivery.DTORoute;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Stops (STOP): a customer's visit on a route control, made from its route stop; status 1 open, 2 soil counted, 4 cancelled.
 */
@Repository
public class PDStop extends BillingMappedPD<Stop> implements IPDStop {

	/** The route stops of the customer: the route, delivery point and stop number a stop is made from. */
	private static final String ROUTESTOPS = "select RS.ROUTESTOP_ID, RS.ROUTE_ID, RS.DELIVERYPOINT_ID, RS.STOPNUMBER, RS.STOPTYPE from ROUTESTOP RS"
			+ " where RS.CUSTOMER_ID = ? and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?)";
	/**
	 * Nine parameters: id, customer, customer link, route control, route stop, delivery point,
	 * stop number, stop type and user; STATUS is always 1 and TIMESTAMP is the database's current
	 * time.
	 */
	private static final String INSERT_STOP = "insert into STOP (STOP_ID, CUSTOMER_ID, CUSTOMER_LINK_ID, ROUTECONTROL_ID, ROUTESTOP_ID, DELIVERYPOINT_ID,"
			+ " STOPNUMBER, STOPTYPE, STATUS, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, 1, ?, current_timestamp)";

	/** A stop of the customer on each route control of its route stops from the date on (the route control of that day is made when missing). */
	private void createStops(long customerId, Date fromDate) throws ServerArchipelException {
		// Row layout of ROUTESTOPS: [0] route stop id, [1] route id, [2] delivery point, [3] stop
		// number, [4] stop type; a route stop counts when its DATEINACTIVE is NULL or after the
		// date.
		for (Object[] rs : SqlRows.rows(ROUTESTOPS, customerId, fromDate)) {
			// Route controls of the route on or after the date whose SETTLEMENTSTATUS is not 2, a
			// NULL status counting as 0; only route controls already in ROUTECONTROL are used.
			for (long rcID : queryIDs("select ROUTECONTROL_ID from ROUTECONTROL where ROUTE_ID = ? and DRIVINGDATE >= ? and nvl(SETTLEMENTSTATUS, 0) <> 2",
					rs[1], fromDate)) {
				// The count check keeps a rerun from adding a second stop for the same route
				// control, customer and route stop; stop number and type are copied from the route
				// stop.
				if (queryLong("select count(*) from STOP where ROUTECONTROL_ID = ? and CUSTOMER_ID = ? and ROUTESTOP_ID = ?", rcID, customerId, rs[0]) == 0) {
					// The customer id goes in twice, as both CUSTOMER_ID and CUSTOMER_LINK_ID, and
					// the new id comes from SEQ_STOP.
					execute(INSERT_STOP, getSequenceNextVal("SEQ_STOP"), customerId, customerId, rcID, rs[0], rs[2], rs[3], rs[4], getSysUserID());
				}
			}
		}
	}


	public PDStop() {
		super(Stop.class);
	}

	/** The stop the given one was moved out to; null when it was not moved. */
	@Override
	public Stop getMoveOutStop(long stopId) throws ServerArchipelException {
		// The subquery yields NULL when MOVEOUTSTOP_ID is empty, and STOP_ID = NULL matches no
		// row.
		return queryOne(getSelect() + " where STOP_ID = (select MOVEOUTSTOP_ID from STOP where STOP_ID = ?)", stopId);
	}

	/** The stops of the route stop on the route control for the customer link and delivery point. */
	@Override
	public ArrayList<Stop> getStopsPerRouteStop(long routeStopId, long routeControlId, long customerLinkId, long deliveryPointId) throws ServerArchipelException {
		// All four ids must match exactly; a row with a NULL route stop or delivery point never
		// matches, since = NULL is never true.
		return query(getSelect() + " where ROUTESTOP_ID = ? and ROUTECONTROL_ID = ? and CUSTOMER_LINK_ID = ? and DELIVERYPOINT_ID = ? order by STOP_ID",
				routeStopId, routeControlId, customerLinkId, deliveryPointId);
	}

	/** The customer's stop on a route control of the date (an active one when asked). */
	@Override
	public Stop getStopForCustomerForDate(long customerId, Date date, boolean activeOnly) throws ServerArchipelException {
		// Stops are joined to their route control and matched on a DRIVINGDATE equal to the date;
		// when the bound flag is N every status passes, otherwise status 4 (cancelled) is left
		// out, and several matches come lowest STOP_ID first.
		return queryOne(getSelect("S") + ", ROUTECONTROL RC where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and S.CUSTOMER_ID = ? and RC.DRIVINGDATE = ?"
				+ " and (? = 'N' or nvl(S.STATUS, 1) <> 4) order by S.STOP_ID", customerId, date, activeOnly);
	}

	/** The customer's stops of the status on route controls in the period. */
	@Override
	public ArrayList<Stop> getStopsForCustomer(long customerId, int status, Date fromDate, Date toDate) throws ServerArchipelException {
		// The date range is inclusive at both ends, results come earliest driving date first, and
		// a NULL status matches status 1.
		return query(getSelect("S") + ", ROUTECONTROL RC where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and S.CUSTOMER_ID = ? and nvl(S.STATUS, 1) = ?"
				+ " and RC.DRIVINGDATE between ? and ? order by RC.DRIVINGDATE", customerId, status, fromDate, toDate);
	}

	@Override
	public List<Stop> getStopsForCustomerInRouteControl(long customerId, long routeControlId, boolean active) throws ServerArchipelException {
		// Same flag rule as getStopForCustomerForDate: with the flag bound as N cancelled stops
		// are included; results come by stop number.
		return query(getSelect() + " where CUSTOMER_ID = ? and ROUTECONTROL_ID = ? and (? = 'N' or nvl(STATUS, 1) <> 4) order by STOPNUMBER", customerId,
				routeControlId, active);
	}

	/** The customer's first stop on the route control at the delivery point. */
	@Override
	public Stop getFirstStopForDeliveryPoint(long customerId, long routeControlId, long deliveryPointId) throws ServerArchipelException {
		// Lowest stop number first, so the customer's first stop at that point on the route
		// control comes first.
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and ROUTECONTROL_ID = ? and DELIVERYPOINT_ID = ? order by STOPNUMBER", customerId, routeControlId,
				deliveryPointId);
	}

	/** The open stops at the distribution point's delivery point have their soil counted (status 2). */
	@Override
	public void updateStopsForCompleteSoilCount(long distributionPointId) throws ServerArchipelException {
		// Only open stops (status 1 or NULL) change; cancelled and already counted stops keep
		// their status, and the delivery point is taken from the distribution point row.
		execute("update STOP set STATUS = 2 where nvl(STATUS, 1) = 1 and DELIVERYPOINT_ID = (select DELIVERYPOINT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?)",
				distributionPointId);
	}

	/** The stops of the criteria (of active stops only when asked), as their IDs when asked, else loaded. */
	@Override
	public ArrayList<?> getCollection(SelectionCriteria criteria, boolean returnIds, long deliveredForRouteControlId, boolean activeStops)
			throws ServerArchipelException {
		String where = getSQLWhere(criteria);
		// The activeStops flag binds to the first placeholder, ahead of any criteria variables, so
		// it must come first in the bound values; a null WHERE text from getSQLWhere adds no
		// condition beyond the status filter.
		ArrayList<Stop> stops = query(getSelect() + " where (? = 'N' or nvl(STATUS, 1) <> 4)" + (where == null ? "" : " and " + where) + " order by STOPNUMBER",
				criteria == null ? new Object[] { activeStops } : withCriteria(criteria, activeStops));
		if (!returnIds) {
			return stops;
		}
		// In ID mode each StopVO carries only the stop ID.
		ArrayList<StopVO> al = new ArrayList<>();
		for (Stop s : stops) {
			StopVO vo = new StopVO();
			vo.setStopID(s.getID());
			al.add(vo);
		}
		return al;
	}

	/** The customer's stop on the route control at the delivery point; made like the given one when missing. */
	@Override
	public Stop getStopForCustomerForRoute(long routeControlId, long customerId, long deliveryPointId, long contactPersonId, int deliveryFee, long routeStopId)
			throws ServerArchipelException {
		Stop stop = getFirstStopForDeliveryPoint(customerId, routeControlId, deliveryPointId);
		// A new stop goes after the highest stop number on the route control, so stops 3 and 7
		// give 8 and an empty route control gives 1; route stop and delivery point ids of 0 or
		// less are stored as NULL, and the stop type is 1.
		if (stop == null) {
			long id = getSequenceNextVal("SEQ_STOP");
			execute(INSERT_STOP, id, customerId, customerId, routeControlId, routeStopId > 0 ? routeStopId : null, deliveryPointId > 0 ? deliveryPointId : null,
					queryLong("select nvl(max(STOPNUMBER), 0) + 1 from STOP where ROUTECONTROL_ID = ?", routeControlId), 1, getSysUserID());
			// Contact person (NULL when 0 or less) and delivery fee are set by a second update, as
			// INSERT_STOP has no columns for them.
			execute("update STOP set CONTACTPERSON_ID = ?, DELIVERYFEE = ? where STOP_ID = ?", contactPersonId > 0 ? contactPersonId : null, deliveryFee, id);
			// Read back so the returned stop carries every column, database defaults included.
			stop = queryOne(getSelect() + " where STOP_ID = ?", id);
		}
		return stop;
	}

	/**
	 * Both overloads create stops the same way, from the customer's route stops active at the
	 * driving date, for route controls from that date on.
	 */
	@Override
	public void createStopForCustomer(CallbackObject callbackObject, long customerId, Date drivingDate, long plantId) throws ServerArchipelException {
		createStops(customerId, drivingDate);
	}

	@Override
	public void createStopForCustomer(CallbackObject callbackObject, long customerId, Date drivingDate, long plantId, boolean isMoved, boolean isFirstInsert)
			throws ServerArchipelException {
		createStops(customerId, drivingDate);
	}

	/** A bag tag of the stop was scanned: the stop has soil picked up (services 1). */
	@Override
	public void processScanBagTag(long bagTagId) throws ServerArchipelException {
		// Every stop with a SOILCOUNT row for the bag tag gets SERVICES = 1; a tag with no soil
		// count changes nothing.
		execute("update STOP set SERVICES = 1 where STOP_ID in (select STOP_ID from SOILCOUNT where BAGTAG_ID = ?)", bagTagId);
	}

	/** The customer's first open stop at the delivery point after the date. */
	@Override
	public Stop getNextAvailableStopForCustomerForDate(long customerId, Date date, long deliveryPointId) throws ServerArchipelException {
		// Driving date strictly after the date, earliest first; the route control must not be
		// settled (status 2), while the stop's own status is not checked.
		return queryOne(getSelect("S") + ", ROUTECONTROL RC where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and S.CUSTOMER_ID = ? and RC.DRIVINGDATE > ?"
				+ " and S.DELIVERYPOINT_ID = ? and nvl(RC.SETTLEMENTSTATUS, 0) <> 2 order by RC.DRIVINGDATE", customerId, date, deliveryPointId);
	}

	/** The route control's stops of customers that are no longer active. */
	@Override
	public ArrayList<Stop> getInactiveStopsForInactiveCustomers(RouteControl routeControl, long warehousePlantId, boolean shouldCombine) throws ServerArchipelException {
		// A customer counts as inactive when DATEINACTIVE is today or earlier; a NULL DATEINACTIVE
		// keeps the stop out, and results come by stop number.
		return query(getSelect("S") + ", CUSTOMER C where C.CUSTOMER_ID = S.CUSTOMER_ID and S.ROUTECONTROL_ID = ? and C.DATEINACTIVE <= current_date"
				+ " order by S.STOPNUMBER", routeControl.getID());
	}

	@Override
	public Stop getCustomerForStop(long stopId) throws ServerArchipelException {
		// Returns the stop for the id, not a separate customer object.
		return queryOne(getSelect() + " where STOP_ID = ?", stopId);
	}

	/** The customer's stops without packing notes on unsettled route controls of the routes from the date on. */
	@Override
	public void deleteStopsForCustomer(Date drivingDate, long customerId, ArrayList routeIds) throws ServerArchipelException {
		for (Object routeId : routeIds) {
			// One delete per route id, so an empty list deletes nothing; stops with a packing
			// note, stops before the date and stops on settled route controls (status 2) stay.
			execute("delete from STOP S where S.CUSTOMER_ID = ? and not exists (select 1 from PACKINGNOTE PN where PN.STOP_ID = S.STOP_ID)"
					+ " and S.ROUTECONTROL_ID in (select ROUTECONTROL_ID from ROUTECONTROL where ROUTE_ID = ? and DRIVINGDATE >= ? and nvl(SETTLEMENTSTATUS, 0) <> 2)",
					customerId, routeId, drivingDate);
		}
	}

	@Override
	public ArrayList<Stop> getStopsForMaps(ArrayList<StopVO> stops) throws ServerArchipelException {
		ArrayList<Stop> al = new ArrayList<>();
		// One query per value object, results kept in the input order.
		for (StopVO vo : stops) {
			al.add(queryOne(getSelect() + " where STOP_ID = ?", vo.getStopID()));
		}
		return al;
	}

	@Override
	public boolean existsPackingnoteForStopID(long stopId) throws ServerArchipelException {
		// True when at least one PACKINGNOTE row points at the stop; such stops are the ones
		// deleteStopsForCustomer keeps.
		return queryLong("select count(*) from PACKINGNOTE where STOP_ID = ?", stopId) > 0;
	}

	@Override
	public int getStopNumberForStopID(long stopID) throws ServerArchipelException {
		// The stop number is narrowed from long to int.
		return (int) queryLong("select STOPNUMBER from STOP where STOP_ID = ?", stopID);
	}

	// Not called by this server.

	@Override
	public ArrayList<Stop> loadStopInfoForHHT(long routeControl) throws ServerArchipelException {
		// This and each override below it throw UnsupportedOperationException on any call.
		throw new UnsupportedOperationException();
	}

	@Override
	public void createStopsForRouteControl(RouteControl rc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsActiveStop(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getCollectionToAutoOrder(long customerId, boolean includeInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsPerRouteStop(long routeId, long customerId, long plantId) throws ServerArchipelException {
		// This three-argument overload throws; the four-argument getStopsPerRouteStop above runs
		// the query.
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getAllMoveInStops(long customer, Date currentDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForDate(long customer, Date todaysDate) throws ServerArchipelException {
		// The two-argument form throws; the three-argument getStopForCustomerForDate above is the
		// one that queries.
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteStop> getStopListOfCustomerAndDeliveryPoint(long customer, long sq, long plantId, Date drivingDate, long warehousePlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsForCustomerAndPlant(long customer, long plant) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getFirstStopForCostCenter(long costCenterID, long customerId, long drivingDatePassed) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsForASCIIOrderForm(long customerId, long plantId, int orderType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsForASCIIOrderForm(long customerId, long plantId, int orderType, ArrayList deliveryPointList) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setStopsInactive(ProxyCallbackProgressListener progressListener, Customer customer, Date fromDate) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> loadStopInfoForHHT(RouteControl rc, boolean activeOnly) throws ServerArchipelException {
		// Both RouteControl overloads of loadStopInfoForHHT throw, as does the one taking a route
		// control id.
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> loadStopInfoForHHT(RouteControl rc, boolean activeOnly, boolean moveInInclusive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getAllStopsForExternalRouteOptimization(Date drivingDate, int fromSequence, int toSequence, boolean active, long warehouse) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForOptimizingStatusImport(long customerId, int sequence) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopForInscan(long customerId, long processDate, long warehousePassed) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsForVisits(SelectionCriteria criteria, StandardDelivery standardDelivery, Customer customer, long customerRouteId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStatusFromStopsForDateField(long customerId, long drivingDate, int stopStatus, long customerRouteId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStatusFromStopsForDateField(long customerId, long drivingDate, int stopStatus, boolean activeOnly, long customerRouteId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsForPendingDeliveries(Date deliveryDate, long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unlinkFromStop(long stopId, String linkField) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unlinkFromStop(ArrayList<Stop> stopCollection, String linkField) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsForLinkOrdersToRouteControl(ArrayList<Stop> collection) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getMoveOutStopForLinkOrdersToRouteStatusControl(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getActiveStop(long customerId, Date drivingDate, long plantId, long customerRouteId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForRoute(long customerId, long customerRouteId, Date drivingDate) throws ServerArchipelException {
		// Throws, unlike the six-argument getStopForCustomerForRoute above, which finds or creates
		// the stop.
		throw new UnsupportedOperationException();
	}

	@Override
	public void createStopSignature(DeliverySignature ds) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateVisitAndTranvelMinutesForRC(long routeControlId) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopDeliveryNotesForExportPDS(RouteControl routeControl) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopForMovedRouteStop(long routeStopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getAllStopsForConsignmentNoteGeneration(long plantId, Date drivingDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getAllStopsForConsignmentNoteGeneration(int excludeFromCDNFolder, int customerFolderId, Date drivingDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DeliverySignature getMostRecentDelivSignature(long customerId, long plantId, boolean isCust) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeStops(ArrayList<Stop> stopCollection) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopsStatus(ArrayList<Stop> stopCollection, int newStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForContainerShippingScan(long customerId, long plantId, Date drivingDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void quitScanBagTag(Date drivingDate, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForDate(long customerId, Date todaysDate, boolean activeOnly, long plantId, long customerRouteId) throws ServerArchipelException {
		// The five-argument form also throws; only the three-argument one queries.
		throw new UnsupportedOperationException();
	}

	@Override
	public long getOriginalMovedOutStop(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getFinalMovedInStop(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getRouteDescAndRCDrivingDateForStop(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsForMoveStopLogging(Date drivingDate, long customerId, String whereCl, int action, boolean isMovedStopOut) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopNumberAndRouteForDelDateCustDelPoint(Date deliveryDate, long customerId, long deliveryPointId, boolean showRoute) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isStopMovedOutForDrivingDate(long stopId, int statusMovedOut, Date routeControlDrivingDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getMovedInStopsPerRouteControl(long routeControlID, long customerRouteId, long warehousePlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getNormalOrMovedInStopsPerRouteControl(long routeControlID, long customerRouteId, long warehousePlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsMovedStopsForRouteControl(long routeControl) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsPerRouteForCheckInScreen(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getFirstStopForRouteControlAndCustomer(long routeControlId, long customerId) throws ServerArchipelException {
		// Throws; getFirstStopForDeliveryPoint above takes the route control and customer plus a
		// delivery point.
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopsForReplacedPerson(long newPersonId, long oldPersonId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForRoute(long customerId, long customerRouteId, Date drivingDate, long plantId) throws ServerArchipelException {
		// Throws, as the three-argument form does; only the six-argument one finds or creates a
		// stop.
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getCollection(SelectionCriteria criteria, boolean returnIds, long deliveryDate, boolean activeStops, boolean loadCustomer) throws ServerArchipelException {
		// This five-argument getCollection throws; the four-argument one above runs the stop
		// query.
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCDN(RouteControl routeControl, ClientDeliveryNote cdn) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateEmailStatusForStops(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasRCStopsWithEmailStatusNeedsToCreatePDF(long rcId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAllStopsWithReasonCode(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<SendReportsByEmail.POEmailEntity> getStopsForContainerUsageReport(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopForPDFCntUsageReportGeneration(long stopId, String fileName) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsManualStopForRouteStop(long routeStopId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean routeControlHasOnlyPickUpStops(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Address getStopAddressCoordinates(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsStopForCustomer(long customerId, long warehouse, Date fromDate, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<InvoiceHeader> getInvoiceHeadersForChangePO(long dueDate, long warehousePlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getRouteStopCode(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Long> getCustomerBySortSequence(long customerRouteId, String sequenceType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<DTORoute> getNewRoutesForMovingInvoiceInRouteCheckIn(long customerId, Date fromDate, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public LocalDate getMaxDateToMoveInvoice(Stop stop, String moveToRouteControl, long numberOfMonths) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopInfoForRouteControl(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForGarmentDeliveryLogging(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getLastDrivingDateAfterContainerDeliveryPerCustomer(long customerId, Date selectedTimeLine) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadStopForGPSTransactions(Stop stop) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
