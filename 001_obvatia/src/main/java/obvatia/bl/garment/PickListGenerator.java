package obvatia.bl.garment;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Pick lists of work orders: per work order a pick list (PICKLIST) with a line per work order line
 * reserved on stock (PICKLISTLINE) and the location to pick it from, the one holding most of the
 * reserved grade (PICKLISTLINELOCATION).
 */
@Service
@Scope("prototype")
public class PickListGenerator {

	/** Pick list status: 0 to pick, 2 picked. */
	public static final int STATUS_OPEN = 0, STATUS_PICKED = 2;

	/** Makes the pick list of each work order (WorkOrder objects or their ids) not yet on one. */
	public void processWOForPickList(ArrayList workOrders) throws ServerArchipelException {
		// Each element must be a WorkOrder or a Number; any other type throws ClassCastException.
		for (Object o : workOrders) {
			long workOrderID = o instanceof WorkOrder ? ((WorkOrder) o).getID() : ((Number) o).longValue();
			// Skips work orders that already have pick list lines, so running again adds no
			// duplicates. Also skips work orders with no reservation of positive quantity, so no
			// empty list is made.
			if (MappedPD.queryLong("select count(*) from PICKLISTLINE L join WORKORDERLINE W on W.WORKORDERLINE_ID = L.WORKORDERLINE_ID"
					+ " where W.WORKORDER_ID = ?", workOrderID) > 0
					|| MappedPD.queryLong("select count(*) from WORKORDERLINERESERVATION R join WORKORDERLINE W on W.WORKORDERLINE_ID = R.WORKORDERLINE_ID"
					+ " where W.WORKORDER_ID = ? and R.QUANTITY > 0", workOrderID) == 0) {
				continue;
			}
			// The id also serves as the list number: id 1234 gives PICKLISTNUMBER "1234".
			long pickListID = MappedPD.queryLong("select PICKLIST_SEQ.nextval from dual");
			// The list's stock room is the work order's processing stock room.
			MappedPD.execute("insert into PICKLIST (PICKLIST_ID, PICKLISTNUMBER, STATUS, STOCKROOM_ID, TIMESTAMP) select ?, ?, ?, PROCESSINGSTOCKROOM_ID,"
					+ " CURRENT_TIMESTAMP from WORKORDER where WORKORDER_ID = ?", pickListID, String.valueOf(pickListID), STATUS_OPEN, workOrderID);
			// One line per reservation with a positive quantity, so a work order line with two
			// reservations gets two pick lines.
			for (long wolrID : MappedPD.queryIDs("select R.WORKORDERLINERESERVATION_ID from WORKORDERLINERESERVATION R join WORKORDERLINE W"
					+ " on W.WORKORDERLINE_ID = R.WORKORDERLINE_ID where W.WORKORDER_ID = ? and R.QUANTITY > 0 order by R.WORKORDERLINE_ID", workOrderID)) {
				long lineID = MappedPD.queryLong("select PICKLISTLINE_SEQ.nextval from dual");
				MappedPD.execute("insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, WORKORDERLINE_ID, QTYTOPICK, QTYPICKED, TIMESTAMP)"
						+ " select ?, ?, WORKORDERLINE_ID, QUANTITY, 0, CURRENT_TIMESTAMP from WORKORDERLINERESERVATION where WORKORDERLINERESERVATION_ID = ?",
						lineID, pickListID, wolrID);
				// Picks the location holding the most stock of the reserved grade. A non-positive
				// result is stored as a null location.
				long locationID = MappedPD.queryLong("select Q.STOCKROOMLOCATION_ID from STOCKQUANTITY Q join WORKORDERLINERESERVATION R"
						+ " on R.STOCKRESERVATIONPERGRADE_ID = Q.STOCKRESERVATIONPERGRADE_ID where R.WORKORDERLINERESERVATION_ID = ?"
						+ " order by Q.QTYNONUNIQUE desc", wolrID);
				// The single location row takes the whole quantity of its line.
				MappedPD.execute("insert into PICKLISTLINELOCATION (PICKLISTLINELOCATION_ID, PICKLISTLINE_ID, STOCKROOMLOCATION_ID, QTYTOPICK, QTYPICKED,"
						+ " TIMESTAMP) select PICKLISTLINELOCATION_SEQ.nextval, ?, ?, QTYTOPICK, 0, CURRENT_TIMESTAMP from PICKLISTLINE where PICKLISTLINE_ID = ?",
						lineID, locationID > 0 ? locationID : null, lineID);
			}
		}
	}

	/**
	 * Everything to pick on the pick list (or on one of its lines) is picked, except on lines picked
	 * with differences (the user picks those item by item); a list with all lines picked is done.
	 */
	public void processCompletePicking(long pickListID, long pickListLineID, boolean selectedOnly) throws ServerArchipelException {
		// A positive line id limits the update to that line; otherwise the whole list is updated.
		// Lines marked PICKWITHDIFF are never changed here.
		String lines = (pickListLineID > 0 ? "PICKLISTLINE_ID = ?" : "PICKLIST_ID = ?") + " and NVL(PICKWITHDIFF, 'N') = 'N'";
		long id = pickListLineID > 0 ? pickListLineID : pickListID;
		MappedPD.execute("update PICKLISTLINELOCATION set QTYPICKED = QTYTOPICK where PICKLISTLINE_ID in (select PICKLISTLINE_ID from PICKLISTLINE where "
				+ lines + ")", id);
		MappedPD.execute("update PICKLISTLINE set QTYPICKED = QTYTOPICK where " + lines, id);
		// Always checks the whole list, even when one line was given. A null QTYPICKED counts as
		// 0, so the list is marked picked only when every line is full.
		if (MappedPD.queryLong("select count(*) from PICKLISTLINE where PICKLIST_ID = ? and NVL(QTYPICKED, 0) < QTYTOPICK", pickListID) == 0) {
			MappedPD.execute("update PICKLIST set STATUS = ? where PICKLIST_ID = ?", STATUS_PICKED, pickListID);
		}
	}
}
