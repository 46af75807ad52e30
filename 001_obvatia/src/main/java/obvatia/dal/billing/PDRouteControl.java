/*
 * Reads and updates route controls, one route's run on one driving date, for billing, packing,
 * settlement and device export. Entity reads go through the BillingMappedPD query helpers with the
 * mapped select, and read also fills each route's number with a further query. Packing status is
 * recomputed from the packing notes by one shared update, UPDATE_PACKINGSTATUS, which several
 * entry points run after notes or stops change. The packing, bulk packing and truck load views
 * read the WITH_ROUTE join row by row into DTOs by column position. Every method below the stub
 * marker throws UnsupportedOperationException.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.product.SqlRows;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.dto.bpa.response.BPARouteControlDTO;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTORouteInfoForAssignToRoute;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.tla.TLARouteInfoDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Route controls (ROUTECONTROL): one route driven on one day, with its packing, return and settlement statuses and its collected totals.
 */
@Repository
public class PDRouteControl extends BillingMappedPD<RouteControl> implements IPDRouteControl {

	/**
	 * Column positions are read by index in getRouteControlListForPA,
	 * getRouteControlsForStepPacking and getRouteBasicInfoForTLA (0 id, 1 route code, 2 driving
	 * date, 3 packing status, 4 route description, 5 truck), so a column added or moved in the
	 * middle shifts all of them. Callers append further conditions starting with and.
	 */
	private static final String WITH_ROUTE = "select RC.ROUTECONTROL_ID, R.CODE, RC.DRIVINGDATE, RC.PACKINGSTATUS, R.DESCRIPTION, RC.TRUCK_ID, RC.ROUTE_ID"
			+ " from ROUTECONTROL RC, ROUTE R where R.ROUTE_ID = RC.ROUTE_ID";
	/** Packing status from the route control's packing notes: 1 none, 2 some unpacked (status 1), 3 all packed. */
	private static final String UPDATE_PACKINGSTATUS = "update ROUTECONTROL RC set PACKINGSTATUS = (select case when count(*) = 0 then 1"
			+ " when sum(case when nvl(PN.STATUS_ID, 1) = 1 then 1 else 0 end) > 0 then 2 else 3 end from PACKINGNOTE PN"
			+ " where PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID) where RC.ROUTECONTROL_ID = ?";

	/**
	 * Milliseconds of a date column value read through SqlRows, 0 for SQL null; the cast accepts
	 * any java.util.Date, which java.sql.Date and java.sql.Timestamp both extend, and any other
	 * type fails with ClassCastException.
	 */
	private static long millis(Object date) {
		return date == null ? 0 : ((java.util.Date) date).getTime();
	}


	public PDRouteControl() {
		// Binds the base class's mapped select and column reading to RouteControl.
		super(RouteControl.class);
	}

	/** Reads the route control; its route gets its number. */
	@Override
	protected void read(ResultSet rs, RouteControl rc) throws Exception {
		// The base class maps the columns first, so the route is known before its number is looked
		// up; this costs one extra query for each route control read here, and the number is
		// narrowed from long to int.
		super.read(rs, rc);
		if (rc.getRoute() != null) {
			rc.getRoute().setRouteNumber((int) queryLong("select ROUTENUMBER from ROUTE where ROUTE_ID = ?", rc.getRoute().getID()));
		}
	}

	/**
	 * Whether the route control has no invoices of another business unit; its callers pass the route control
	 * first and then the business unit.
	 */
	@Override
	public boolean canInvoiceForBU(long businessUnitId, long routeId) throws ServerArchipelException {
		// Only document type 1 counts, and invoices with a null INVOICEBUSINESSUNIT_ID never
		// satisfy <>, so they never block. True when the count is 0, which includes a route
		// control with no invoices at all.
		return queryLong("select count(*) from INVOICEHEADER where ROUTECONTROL_ID = ? and DOCUMENTTYPE = 1 and INVOICEBUSINESSUNIT_ID <> ?",
				businessUnitId, routeId) == 0;
	}

	@Override
	public RouteControl getRouteControlForRouteAndDate(long routeId, Date date) throws ServerArchipelException {
		// Cancelled and settled route controls are not filtered out here, unlike
		// getAvailableRouteControl.
		return queryOne(getSelect() + " where ROUTE_ID = ? and DRIVINGDATE = ?", routeId, date);
	}

	@Override
	public void lockRouteControl(long routeControlId) throws ServerArchipelException {
		// The FOR UPDATE row lock is the only effect: the selected id is discarded, the lock lasts
		// until the current transaction commits or rolls back, and other sessions locking the same
		// row wait meanwhile.
		queryIDs("select ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID = ? for update", routeControlId);
	}

	@Override
	public void updateStatusOfRouteControlAfterProcessingNote(PackingNote packingNote, boolean updateUI) throws ServerArchipelException {
		// Delegates to the one-argument form, so the packing status is recomputed the same way
		// whatever the flag.
		updateStatusOfRouteControlAfterProcessingNote(packingNote);
	}

	/** The packing status of the note's route control follows its packing notes. */
	@Override
	public void updateStatusOfRouteControlAfterProcessingNote(PackingNote pn) throws ServerArchipelException {
		// A note not yet on a route control has no route control status to update.
		if (pn.getRouteControl() != null) {
			// Example: notes with STATUS_ID null and 3 give count 2 and one unpacked (null counts
			// as 1), so status 2; with both at 3 the status becomes 3; with no notes the count is
			// 0 and the status is 1, a case tested before the sum, which is null over no rows.
			execute(UPDATE_PACKINGSTATUS, pn.getRouteControl().getID());
		}
	}

	/** The route controls of the criteria that are not settled yet. */
	@Override
	public List<RouteControl> getAvailableRouteControl(SelectionCriteria sc) throws ServerArchipelException {
		// getSQLWhere gives null when the criteria add no condition, and the criteria object is
		// handed to query along with the SQL.
		String where = getSQLWhere(sc);
		// nvl treats a null settlement status as 0, so those rows stay; only status 2 is left out,
		// while status 3 rows remain. Example: statuses null, 1, 2 and 3 keep three rows, ordered
		// by driving date.
		return query(getSelect() + " where nvl(SETTLEMENTSTATUS, 0) <> 2" + (where == null ? "" : " and " + where) + " order by DRIVINGDATE", sc);
	}

	/** The route control's pocket PC status (1: marked for transfer to the driver's device); its packing status stays. */
	@Override
	public void updateMarkTransfer(long routeControlId, int pocketPCStatus, boolean allowToExportRC, boolean onlyPickStops) throws ServerArchipelException {
		// Only the POCKETPCSTATUS column of the one route control is written.
		execute("update ROUTECONTROL set POCKETPCSTATUS = ? where ROUTECONTROL_ID = ?", pocketPCStatus, routeControlId);
	}

	/** The route control of the plant, driving date and route number neither in settlement (2) nor settled (3). */
	@Override
	public RouteControl getRouteForMoveInvoice(long plantId, Date date, long routeNumber) throws ServerArchipelException {
		// The route is matched by ROUTENUMBER through a subquery over all routes, while the plant
		// is taken from the route control itself; rows come in ascending route control id, and a
		// null settlement status counts as 0 and qualifies.
		return queryOne(getSelect("RC") + " where RC.PLANT_ID = ? and RC.DRIVINGDATE = ? and nvl(RC.SETTLEMENTSTATUS, 0) not in (2, 3) and RC.ROUTE_ID in"
				+ " (select ROUTE_ID from ROUTE where ROUTENUMBER = ?) order by RC.ROUTECONTROL_ID", plantId, date, routeNumber);
	}

	@Override
	public RouteControl loadRouteControlMinInfo(long rcId) throws ServerArchipelException {
		// Same mapped select as the other loads, by id; getDrivingDate builds on it.
		return queryOne(getSelect() + " where ROUTECONTROL_ID = ?", rcId);
	}

	/** After a stop moved in, out or was cancelled: ready to pack (1) when asked, else from the packing notes. */
	@Override
	public void updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(RouteControl rc, boolean markAsReadyToPack) throws ServerArchipelException {
		// Ready to pack is forced without looking at the notes; otherwise the shared recomputation
		// runs, which can also give 1 when the route control has no notes left.
		if (markAsReadyToPack) {
			execute("update ROUTECONTROL set PACKINGSTATUS = 1 where ROUTECONTROL_ID = ?", rc.getID());
		} else {
			execute(UPDATE_PACKINGSTATUS, rc.getID());
		}
	}

	/** The unsettled route controls of the route matching the criteria (its driving date), for the customer's special orders. */
	@Override
	public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long customerId, long routeId, boolean assignRoute, boolean credit)
			throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// The route id fills the first placeholder, so it must come before the criteria values
		// that the appended where clause expects; a null settlement status counts as 0, and only
		// status 2 is excluded.
		return query(getSelect() + " where ROUTE_ID = ? and nvl(SETTLEMENTSTATUS, 0) <> 2" + (where == null ? "" : " and " + where) + " order by DRIVINGDATE",
				withCriteria(sc, routeId));
	}

	/** The manual invoices of the stop's customer without route control go onto the route control. */
	@Override
	public void assignManualInvoicesToRouteControl(RouteControl rc, RouteStop stop) throws ServerArchipelException {
		// The stop id is bound twice, once as the new ROUTESTOP_ID and once to find the stop's
		// customer in ROUTESTOP. Only invoices without a route control and dated on or before the
		// driving date move, so a second call leaves those assigned by the first untouched.
		// Example: driving day 10 with manual invoices on day 9 and day 11 moves only the one on
		// day 9.
		execute("update INVOICEHEADER set ROUTECONTROL_ID = ?, ROUTESTOP_ID = ? where ROUTECONTROL_ID is null and DOCUMENTTYPE = 1 and CUSTOMER_ID ="
				+ " (select CUSTOMER_ID from ROUTESTOP where ROUTESTOP_ID = ?) and INVOICEDATE <= ?", rc.getID(), stop.getID(), stop.getID(), rc.getDrivingDate());
	}

	@Override
	public void updatePackingStatusAfterPNReduce(ArrayList<Long> pnIDs) throws ServerArchipelException {
		// each route control of the notes once, however many of its notes were reduced
		java.util.Set<Long> rcIDs = new java.util.LinkedHashSet<>();
		// One lookup per note; notes without a route control and unknown note ids add nothing, and
		// an empty list leaves every route control unchanged.
		for (long pnID : pnIDs) {
			rcIDs.addAll(queryIDs("select ROUTECONTROL_ID from PACKINGNOTE where PACKINGNOTE_ID = ? and ROUTECONTROL_ID is not null", pnID));
		}
		// Example: notes 5 and 6 on route control 40 and note 7 on 41 give the set {40, 41}, so
		// two updates run, in first-seen order, instead of three.
		for (long id : rcIDs) {
			execute(UPDATE_PACKINGSTATUS, id);
		}
	}

	/** The route's route controls from today up to the days exported in advance, for the packing assistant. */
	@Override
	public List<PARouteControlDTO> getRouteControlListForPA(long routeId, long exportedDaysInAdvance) throws ServerArchipelException {
		List<PARouteControlDTO> al = new ArrayList<>();
		// Today comes from the JVM's default time zone, not from the database clock that
		// getRouteControlsForStepPacking uses. Both ends of between are inclusive:
		// exportedDaysInAdvance 2 covers today and the next two days, three driving dates, and 0
		// covers only today.
		java.time.LocalDate today = java.time.LocalDate.now();
		for (Object[] r : SqlRows.rows(WITH_ROUTE + " and RC.ROUTE_ID = ? and RC.DRIVINGDATE between ? and ? order by RC.DRIVINGDATE",
				routeId, Date.valueOf(today), Date.valueOf(today.plusDays(exportedDaysInAdvance)))) {
			PARouteControlDTO dto = new PARouteControlDTO();
			// Columns are read by their WITH_ROUTE position; the route id is taken from the
			// argument rather than from column 6.
			dto.setRouteControlID(((Number) r[0]).longValue());
			dto.setRouteCode((String) r[1]);
			dto.setDeliveryDate(millis(r[2]));
			dto.setRouteID(routeId);
			al.add(dto);
		}
		return al;
	}

	@Override
	public List<BPARouteControlDTO> getRouteControlsForBPA(long routeId, long businessUnitId) throws ServerArchipelException {
		// A packing status of -1 makes the status test always true, so every route control of the
		// route from today on is returned.
		return getRouteControlsForStepPacking(routeId, businessUnitId, -1);
	}

	/** The route's route controls from today on (of the packing status, when 0 or above), for bulk packing. */
	@Override
	public List<BPARouteControlDTO> getRouteControlsForStepPacking(long routeId, long businessUnitId, int packingStatus) throws ServerArchipelException {
		List<BPARouteControlDTO> al = new ArrayList<>();
		// The packing status is bound twice: with a negative value the first test is true and the
		// status is not compared; with 0 or above only that status matches. Example: 2 keeps rows
		// with PACKINGSTATUS 2, and rows with a null packing status never match it. current_date
		// is the database's date.
		for (Object[] r : SqlRows.rows(WITH_ROUTE + " and RC.ROUTE_ID = ? and RC.DRIVINGDATE >= current_date and (? < 0 or RC.PACKINGSTATUS = ?)"
				+ " order by RC.DRIVINGDATE", routeId, packingStatus, packingStatus)) {
			BPARouteControlDTO dto = new BPARouteControlDTO();
			dto.setRouteControlID(((Number) r[0]).longValue());
			dto.setRouteCode((String) r[1]);
			dto.setDeliveryDate(millis(r[2]));
			// A null packing status becomes 0 in the DTO.
			dto.setPackingStatus(r[3] == null ? 0 : ((Number) r[3]).intValue());
			al.add(dto);
		}
		return al;
	}

	/** The route control with its route, for the truck load assistant (its caller passes a route control); null when none. */
	@Override
	public TLARouteInfoDTO getRouteBasicInfoForTLA(long routeControlId) throws ServerArchipelException {
		// The loop returns on the first row, so the DTO is built at most once.
		for (Object[] r : SqlRows.rows(WITH_ROUTE + " and RC.ROUTECONTROL_ID = ?", routeControlId)) {
			TLARouteInfoDTO dto = new TLARouteInfoDTO();
			dto.setRouteControlID(((Number) r[0]).longValue());
			// The extra info id is set to the route control id itself; no separate table is read
			// for it.
			dto.setRouteControlExtraInfoID(((Number) r[0]).longValue());
			dto.setRouteCode((String) r[1]);
			dto.setDeliveryDate(millis(r[2]));
			dto.setRouteDescription((String) r[4]);
			// A route control without a truck gives truck id 0.
			dto.setTruckID(r[5] == null ? 0 : ((Number) r[5]).longValue());
			return dto;
		}
		return null;
	}

	/** The route control of the same route a week before the given route control; -1 when none. */
	@Override
	public long getRouteControlForPreviousWeek(long routeControlId, boolean includeCancelled, boolean includeSettled) throws ServerArchipelException {
		// Looks exactly seven days back on the same route as the given route control, joining
		// ROUTECONTROL to itself; max picks the highest id when several match, and nvl turns no
		// match into -1. Example: driving day 15 looks for day 8.
		return queryLong("select nvl(max(P.ROUTECONTROL_ID), -1) from ROUTECONTROL P, ROUTECONTROL L where L.ROUTECONTROL_ID = ? and P.ROUTE_ID = L.ROUTE_ID"
				+ " and P.DRIVINGDATE = L.DRIVINGDATE - 7 and (? = 'Y' or nvl(P.SETTLEMENTSTATUS, 0) <> 2)", routeControlId, includeSettled);
	}

	@Override
	public Date getDrivingDate(long routeControlId) throws ServerArchipelException {
		RouteControl rc = loadRouteControlMinInfo(routeControlId);
		// Null when the route control is not found; otherwise a new java.sql.Date built from the
		// milliseconds of the loaded driving date.
		return rc == null ? null : new Date(rc.getDrivingDate().getTime());
	}

	@Override
	public DTORouteControlPackingStatus updateRouteControlPackingStatus(RouteControl routeControl) throws ServerArchipelException {
		// Runs the shared recomputation; the returned DTO is newly created and is not filled from
		// the new status here.
		execute(UPDATE_PACKINGSTATUS, routeControl.getID());
		return new DTORouteControlPackingStatus();
	}

	/** The route controls of the session's plant that are returned (return status 2), neither in settlement (2) nor settled (3), up to today. */
	@Override
	public ArrayList<RouteControl> getAllRCsForAutomaticSettlementForCurrentPlant() throws ServerArchipelException {
		// The plant comes from the current session's business unit, so a session must exist whose
		// business unit has a plant. A null settlement status counts as 0 and qualifies; driving
		// dates after the database's today are left for later runs.
		return query(getSelect() + " where PLANT_ID = ? and RETURNSTATUS = 2 and nvl(SETTLEMENTSTATUS, 0) not in (2, 3) and DRIVINGDATE <= current_date order by DRIVINGDATE",
				obvatia.bl.session.AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID());
	}

	/** The customers with stops on the route control go into its customer list. */
	@Override
	public void loadSalesNoteCustomerList(RouteControl routeControl, long businessUnitId) throws ServerArchipelException {
		// Replaces the route control's customer list with the distinct non-null customers of its
		// stops, read from STOP by route control id.
		routeControl.setCustomerIDList(queryIDs("select distinct CUSTOMER_ID from STOP where ROUTECONTROL_ID = ? and CUSTOMER_ID is not null", routeControl.getID()));
	}

	/** Whether the route control has delivery notes (packing notes) not linked to a stop. */
	@Override
	public void calculateDnNotLinkedForOneRoute(RouteControl rc) throws ServerArchipelException {
		// The flag is set on the object first and then written from it, so object and row agree;
		// it is true when at least one packing note of the route control has no stop.
		rc.setDnNotAssigned(queryLong("select count(*) from PACKINGNOTE where ROUTECONTROL_ID = ? and STOP_ID is null", rc.getID()) > 0);
		execute("update ROUTECONTROL set DNNOTASSIGNED = ? where ROUTECONTROL_ID = ?", rc.isDnNotAssigned(), rc.getID());
	}

	/**
	 * The settled route controls (settlement status 3) whose route has no route control a week later yet, by original driving
	 * date (the date createRouteControl gives the next one), so a route control moved to another day is not made again.
	 */
	@Override
	public List<RouteControl> getSettledRouteControlsForAutoGeneration() throws ServerArchipelException {
		// A route control counts as already followed when one of the same route exists whose
		// original driving date, or driving date when that is null, lies seven days after this
		// one's. Example: original day 3 moved to day 4, with the next one already created for day
		// 10, is excluded because 3 + 7 = 10, even though 4 + 7 = 11.
		List<RouteControl> al = query(getSelect("RC") + " where RC.SETTLEMENTSTATUS = 3 and not exists (select 1 from ROUTECONTROL N where N.ROUTE_ID = RC.ROUTE_ID"
				+ " and nvl(N.ORIGINALDRIVINGDATE, N.DRIVINGDATE) = nvl(RC.ORIGINALDRIVINGDATE, RC.DRIVINGDATE) + 7) order by RC.DRIVINGDATE");
		for (RouteControl rc : al) {
			// Callers get an original driving date in every case: when it is null it becomes a
			// copy of the driving date.
			if (rc.getOriginalDrivingDate() == null) {
				rc.setOriginalDrivingDate(new Date(rc.getDrivingDate().getTime()));
			}
			// One extra ROUTE query per route control; a missing ROUTE row leaves the route fields
			// as read. A null route number becomes 0 and a null driver stays null, otherwise an
			// Employee holding only the driver id.
			for (Object[] r : SqlRows.rows("select ROUTENUMBER, DESCRIPTION, DRIVER_ID from ROUTE where ROUTE_ID = ?", rc.getRoute().getID())) {
				rc.getRoute().setRouteNumber(r[0] == null ? 0 : ((Number) r[0]).intValue());
				rc.getRoute().setDescription((String) r[1]);
				rc.getRoute().setDriver(r[2] == null ? null : new obvatia.bl.plant.Employee(((Number) r[2]).longValue()));
			}
		}
		return al;
	}

	@Override
	public void updateBulkPutUpGeneratedTs(RouteControl routeControl) throws ServerArchipelException {
		// nvl keeps the first timestamp, so later calls leave an existing value unchanged and the
		// column records when bulk put-up was first generated.
		execute("update ROUTECONTROL set BULKPUTUPFIRSTTIMESTAMP = nvl(BULKPUTUPFIRSTTIMESTAMP, current_timestamp) where ROUTECONTROL_ID = ?", routeControl.getID());
	}

	/** The bulk put-up time of the route's route control one week before this one. */
	@Override
	public Timestamp getBulkPutUpTimestampOneWeekEarlier(RouteControl routeControl) throws ServerArchipelException {
		// Same seven-day self join on the same route as getRouteControlForPreviousWeek, but with
		// no settlement filter.
		return (Timestamp) SqlRows.value("select P.BULKPUTUPFIRSTTIMESTAMP from ROUTECONTROL P, ROUTECONTROL RC where RC.ROUTECONTROL_ID = ?"
				+ " and P.ROUTE_ID = RC.ROUTE_ID and P.DRIVINGDATE = RC.DRIVINGDATE - 7", routeControl.getID());
	}

	// Not called by this server.

	@Override
	public RouteControl getRouteControlForRouteAndDate(long routeId, Date date, boolean includeCancelled) throws ServerArchipelException {
		// UnsupportedOperationException is unchecked, so it reaches callers outside the declared
		// ServerArchipelException; every method from here to the end of the class throws it in the
		// same way.
		throw new UnsupportedOperationException();
	}

	@Override
	public RouteControl getRouteControlForRouteAndDate(long routeId, Date date, boolean includeCancelled, boolean lockRecord) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasRouteControlPackingNotes(long routeControlId, long excludedPackingNoteId, boolean includeBulkPickup, boolean includeBulkStopConcurrency, long onlyInvoiced) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRouteControlAfterCancelInvoice(RouteControl routecontrol) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRouteControlPackingStatus(long ROID, int packingStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOutstandingRecords(long RID, long BU, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOutstandingNotInvoicedRecords(long RID, long BU) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRouteControlNotImportedFromPocketPC(long rcId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getRouteControlforPDA(long RID, long DK) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getNotCompletePackingRouteControls(long RID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RouteControl getRCForOptimizingStatus(long RID, Date DD) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateExportDate(long RCID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollectionFromVStockRoomPerRoute(ArrayList routeControls) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRouteControlSortingStatus(ArrayList routeControls, int transferStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getBusinessUnitIDForRouteControl(long RID, long customerId, Date DK) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollectionForSettleWebCatalogRoutes(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long RID, long decode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long RID, Date EVD) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public VStockRoomPerRoute getRouteFromVStockRoomPerRouteControl(long rcId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<RouteControl> getImportedRouteControls(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RouteControl getImportedRouteControlInfo(long rcId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RouteControl getRouteControlForOutscanSortBatch(Date DK, long RID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getMileagePrevDay(String driverCode, Date currentDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getLastVisitedOnDate(long RID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updatePackingStatusAfterPNProcessing(ArrayList<Long> rcIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updatePackingStatusAfterPNProcessing(ArrayList<Long> rcIDs, long excludedPackingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteControl> getRouteControlForBagTransferStatusControl(SelectionCriteria sc, int fromTS, int toTS) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(long fromRouteId, long toRouteId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void completeRouteForOutscanBulk(long RID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAllRouteControlsForOutscanBulk(ArrayList routeControls, boolean used) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateNotConnectedNotes(long rcId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteControl> getRoutesForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControls) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControls, boolean getHiddenRC) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRouteControlWorkstationLock(long RCID, boolean newVal) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRouteControlPocketPcStatus(String code, int pocketPcStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRouteControlEmailCNTUsageRpt(long routeControlID, int status) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateEmailCNTUsageRpt(long RCID, boolean value) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean calculateDnNotLinked(ArrayList<RouteControl> rcList) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsPickUpContainersForThisDateAndCustomer(Date dateKey, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Customer> getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(RouteControl rc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteControl> getCollectionForSampleInvoices(long RID, long CID, long BU, long plantID, Date dateKey) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRouteControlExportedToPDAStatus(long RCID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getRouteControlDateFromMovedStop(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRouteControlSettled(long rcId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getRouteIDForRouteControl(long ROID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DTORouteDeliveryDateInfo getRouteInfoForRouteControl(long ROID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRouteControlReturnStatus(long ROID, int returnStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<RouteControl> getRouteControlWithPAStatusImported(Date DD, long RID, long BUID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int processFillRouteStatusControl(PlantProcess PP) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRouteControlSettledOrInProgress(long RCID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getRouteIDForRouteControlBulkPackingID(long BPID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<DTORouteInfoForAssignToRoute> getRoutesForAssignToRoute(long routeId, long businessUnitId, Date dateKey) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createRouteControlInternalBU(long RID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RouteControl getNextRouteControlByCode(String routeCode, Date dateKey) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<RouteControl> getAllRouteControlsForCreditInvoiceAutomatic(long routeId, long businessUnitId, Date dateKey, boolean autoCreditInvoiceRouteControlSettlement) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long getNextAvailableDateToBeCreditedWithHouseRouteUnchecked(long routeID, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long getNextAvailableDateToBeCreditedWithHouseRouteChecked(long routeID, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateSettlementStatusInProgress(long ROID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteControl> getAllRouteControlsForCreditInvoiceAutomaticHouseRouteNotChecked(long routeID, long businessUnitId, Date dateKey) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasCustomerAnUnsettledGeneratedInvoiceOnARouteOnRA(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RouteControl getRouteControlInfoForMarkReadyForTransfer(long rcID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Long> getInvoicesThatAreAssignedToRouteAndDownloadedOnRA(List<Long> invoiceIds) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
