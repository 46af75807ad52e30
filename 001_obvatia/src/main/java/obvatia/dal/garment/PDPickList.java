package obvatia.dal.garment;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.PickList;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Pick lists of the stock rooms (PICKLIST): status 0 open, 1 in picking, 2 picked, 9 cancelled;
 * a list is taken by one workstation (INPROCESSATWORKSTATION_ID) or one mobile device at a time.
 */
@Repository
public class PDPickList extends MappedPD<PickList> implements IPDPickList {

	/** Open or in picking. */
	private static final String PENDING = " STATUS in (0, 1)";

	/**
	 * The columns come in a fixed order because callers read rows by position: line, work order
	 * line, location, area, location code, to pick, picked. Picked is 0 until set. The caller
	 * appends the order by.
	 */
	private static final String LINE_LOCATIONS = "select L.PICKLISTLINE_ID, L.WORKORDERLINE_ID, P.STOCKROOMLOCATION_ID, S.AREACODE, S.LOCATIONCODE,"
			+ " P.QTYTOPICK, NVL(P.QTYPICKED, 0) from PICKLISTLINE L join PICKLISTLINELOCATION P on P.PICKLISTLINE_ID = L.PICKLISTLINE_ID"
			+ " join STOCKROOMLOCATION S on S.STOCKROOMLOCATION_ID = P.STOCKROOMLOCATION_ID where L.PICKLIST_ID = ?";

	public PDPickList() {
		super(PickList.class);
	}

	/** The oldest open pick list of the stock room (in the area, when given) not yet taken, now assigned to the mobile device; null when there is none. */
	@Override
	public PickList generateUniqueOptimizedPickListFromPool(long businessunitId, long stockroomId, String areaCode, long mobileDeviceId)
			throws ServerArchipelException {
		// Another device may take the same list between the select and the update. Then the update
		// changes nothing and the loop tries the next oldest free list.
		while (true) {
			// areaCode binds twice. Null skips the area test; otherwise the list needs at least
			// one location in that area. 0 means no free list is left.
			long id = queryLong("select min(PICKLIST_ID) from PICKLIST P where STOCKROOM_ID = ? and STATUS = 0 and MOBILEDEVICE_ID is null"
					+ " and INPROCESSATWORKSTATION_ID is null and (? is null or exists (select 1 from PICKLISTLINE L join PICKLISTLINELOCATION A"
					+ " on A.PICKLISTLINE_ID = L.PICKLISTLINE_ID join STOCKROOMLOCATION S on S.STOCKROOMLOCATION_ID = A.STOCKROOMLOCATION_ID"
					+ " where L.PICKLIST_ID = P.PICKLIST_ID and S.AREACODE = ?))", stockroomId, areaCode, areaCode);
			if (id == 0) {
				return null;
			}
			// Repeats the free conditions so only one device can take the row. A lost race updates
			// nothing.
			execute("update PICKLIST set MOBILEDEVICE_ID = ?, STATUS = 1 where PICKLIST_ID = ? and STATUS = 0 and MOBILEDEVICE_ID is null"
					+ " and INPROCESSATWORKSTATION_ID is null", mobileDeviceId, id);
			// Reads back whether this device now holds the list.
			if (queryLong("select count(*) from PICKLIST where PICKLIST_ID = ? and MOBILEDEVICE_ID = ?", id, mobileDeviceId) > 0) {
				return queryOne(getSelect() + " where PICKLIST_ID = ?", id);
			}
		}
	}

	/** The number of pick lists still pending in the stock rooms (ids) for work orders of the origins (none given: all). */
	@Override
	public int getAllPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException {
		// Counts pending lists. With origins given, only lists with a line for a work order of one
		// of those origins are counted.
		return (int) queryLong("select count(*) from PICKLIST P where" + PENDING + " and "
				+ getEquivalentINStatement("P.STOCKROOM_ID", stockRoomList, false)
				+ (originList == null || originList.isEmpty() ? "" : " and exists (select 1 from PICKLISTLINE L join WORKORDERLINE WL"
						+ " on WL.WORKORDERLINE_ID = L.WORKORDERLINE_ID join WORKORDER W on W.WORKORDER_ID = WL.WORKORDER_ID"
						+ " where L.PICKLIST_ID = P.PICKLIST_ID and " + getEquivalentINStatement("W.ORIGIN", originList, false) + ")"));
	}

	@Override
	public boolean getAllPickListsProcessed(long stockroomId) throws ServerArchipelException {
		return getAllPickListsProcessed(stockroomId, false);
	}

	/** Whether no pick list of the stock room is pending (for the PDA: none assigned to a mobile device). */
	@Override
	public boolean getAllPickListsProcessed(long stockroomId, boolean forPDA) throws ServerArchipelException {
		// With forPDA only pending lists held by a mobile device count. Unassigned or
		// workstation-held lists are ignored.
		return queryLong("select count(*) from PICKLIST where STOCKROOM_ID = ? and" + PENDING + (forPDA ? " and MOBILEDEVICE_ID is not null" : ""),
				stockroomId) == 0;
	}

	@Override
	public ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException {
		// Only open lists (status 0) of the given route controls.
		return query(getSelect() + " where STATUS = 0 and " + getEquivalentINStatement("ROUTECONTROL_ID", routeControlIds, false) + " order by PICKLIST_ID");
	}

	/** The pick list by its id, or (idAsParameter false) by its number; with the workstation it is in process at (its code and description). */
	@Override
	public PickList getPickListForPickingScan(long pickListID, boolean idAsParameter) throws ServerArchipelException {
		// By number, the id value is bound as its decimal text, e.g. 1042 as "1042".
		PickList pl = idAsParameter ? queryOne(getSelect() + " where PICKLIST_ID = ?", pickListID)
				: queryOne(getSelect() + " where PICKLISTNUMBER = ?", String.valueOf(pickListID));
		// After the read the workstation holds only its id; genericLoadInfo fills in its code and
		// description.
		if (pl != null && pl.getinprocessatWorkstation() != null) {
			genericLoadInfo(pl.getinprocessatWorkstation());
		}
		return pl;
	}

	/** Per line of the pick list: line id, work order line id, location id, area, location code, to pick, picked. */
	@Override
	public ArrayList getPickListInfoForAssignPDA(long pickListID) throws ServerArchipelException {
		// The inner joins leave out lines without a location.
		return new ArrayList<>(SqlRows.rows(LINE_LOCATIONS + " order by S.AREACODE, S.LOCATIONCODE", pickListID));
	}

	/** The stock reservations of the pick list's work order lines: work order line id, stock reservation per grade id, stock type, quantity. */
	@Override
	public ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException {
		// Ordered by work order line, then reservation. Lines without a reservation are left out.
		return new ArrayList<>(SqlRows.rows("select L.WORKORDERLINE_ID, R.STOCKRESERVATIONPERGRADE_ID, R.STOCKTYPE, R.QUANTITY from PICKLISTLINE L"
				+ " join WORKORDERLINERESERVATION R on R.WORKORDERLINE_ID = L.WORKORDERLINE_ID where L.PICKLIST_ID = ? order by 1, 2", pickListID));
	}

	/** As {@link #getPickListInfoForAssignPDA(long)}, ordered by area first when asked, else by location. */
	@Override
	public ArrayList getPickListLinesItemsFromStock(long pickListID, boolean areaCode) throws ServerArchipelException {
		return new ArrayList<>(SqlRows.rows(LINE_LOCATIONS + (areaCode ? " order by S.AREACODE, S.LOCATIONCODE" : " order by S.LOCATIONCODE"), pickListID));
	}

	@Override
	public ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException {
		// Pending lists only (status 0 or 1).
		return query(getSelect() + " where ROUTECONTROL_ID = ? and" + PENDING + " order by PICKLIST_ID", routeControlId);
	}

	/** The number of the (first) work order the pick list picks for; 0 without one. */
	@Override
	public long getWONumberForPL(long pickListId) throws ServerArchipelException {
		// With several work orders on the list, the lowest number is returned.
		return queryLong("select min(W.WORKORDERNUMBER) from PICKLISTLINE L join WORKORDERLINE WL on WL.WORKORDERLINE_ID = L.WORKORDERLINE_ID"
				+ " join WORKORDER W on W.WORKORDER_ID = WL.WORKORDER_ID where L.PICKLIST_ID = ?", pickListId);
	}

	/** Takes the pick list for its workstation (release: gives it free); the row's timestamp is renewed when asked. */
	@Override
	public void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp) throws ServerArchipelException {
		// One time value serves the start, the row timestamp and the object, so all three agree.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Release clears both the workstation and the start time.
		execute("update PICKLIST set INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTED = ? where PICKLIST_ID = ?",
				release || pickList.getinprocessatWorkstation() == null ? null : pickList.getinprocessatWorkstation().getID(), release ? null : now,
				pickList.getID());
		if (updateTimestamp) {
			// The object's timestamp is set too, so it matches the row.
			execute("update PICKLIST set TIMESTAMP = ? where PICKLIST_ID = ?", now, pickList.getID());
			pickList.setTimestamp(now);
		}
	}

	@Override
	public void updatePickListAfterAssignToPDA(long pickListID, long mobileDeviceID) throws ServerArchipelException {
		// Unlike the pool assignment, this takes the list whatever its status or current holder.
		execute("update PICKLIST set MOBILEDEVICE_ID = ?, STATUS = 1 where PICKLIST_ID = ?", mobileDeviceID, pickListID);
	}

	/** Cancels the pick list: status 9, given free. */
	@Override
	public void updatePickListAfterCancel(long pickListID) throws ServerArchipelException {
		// Clears both holders so the list is no longer taken.
		execute("update PICKLIST set STATUS = 9, MOBILEDEVICE_ID = null, INPROCESSATWORKSTATION_ID = null where PICKLIST_ID = ?", pickListID);
	}

	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}
}
