/*
 * Reads and removes the reservations of work order line emblems with the queries and removal
 * inherited from MappedPD. It offers a list per emblem ordered by reservation id, a lookup by
 * emblem and grade stock that copies the stored row onto the caller's object, and the summed
 * reserved quantity per emblem.
 */
package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.exceptions.ServerArchipelException;

/**
 * Emblem stock reserved for work order line emblems (WORKORDERLINEEMBLEMRESERVATION).
 */
@Repository
public class PDWorkOrderLineEmblemReservation extends MappedPD<WorkOrderLineEmblemReservation> implements IPDWorkOrderLineEmblemReservation {

	public PDWorkOrderLineEmblemReservation() {
		super(WorkOrderLineEmblemReservation.class);
	}

	@Override
	public ArrayList getCollectionForEmblemReservation(long workOrderLineEmblemID) throws ServerArchipelException {
		return query(getSelect() + " where WORKORDERLINEEMBLEM_ID = ? order by WORKORDERLINEEMBLEMRESERVATION_ID", workOrderLineEmblemID);
	}

	/** Loads the reservation; with byEmblem the one of its emblem and grade stock (its id is taken over). */
	@Override
	public void loadInfo(WorkOrderLineEmblemReservation woler, boolean byEmblem) throws ServerArchipelException {
		if (!byEmblem) {
			loadInfo(woler);
			return;
		}
		// Without a grade stock the query binds -1 as its id. When no row matches, the object is
		// left as it was, with no error and with its own id.
		WorkOrderLineEmblemReservation row = queryOne(getSelect() + " where WORKORDERLINEEMBLEM_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?",
				woler.getWorkOrderLineEmblemID(), woler.getStockReservationPerGrade() == null ? -1 : woler.getStockReservationPerGrade().getID());
		if (row != null) {
			woler.setID(row.getID());
			woler.setQuantity(row.getQuantity());
			woler.setSystemUserID(row.getSystemUserID());
			woler.setTimestamp(row.getTimestamp());
		}
	}

	@Override
	public void removeWorkOrderLineEmblemReservation(WorkOrderLineEmblemReservation woler) throws ServerArchipelException {
		remove(woler.getID());
	}

	@Override
	public int getQuantityReserved(long workOrderLineEmblemID) throws ServerArchipelException {
		// NVL turns the null sum of an emblem without reservations into 0, and the long result is
		// narrowed to int.
		return (int) queryLong("select NVL(sum(QUANTITY), 0) from WORKORDERLINEEMBLEMRESERVATION where WORKORDERLINEEMBLEM_ID = ?", workOrderLineEmblemID);
	}
}
