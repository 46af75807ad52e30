package obvatia.dal.garment;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.exceptions.ServerArchipelException;

/**
 * Back orders: the part of a work order line (BACKORDERWOL) or of its emblem (BACKORDERWOLE) that
 * could not be reserved on stock and waits for a purchase order. Their QUANTITY is what is still
 * to come; QUANTITYRESERVED what is reserved on the purchase stock room's grade for them.
 */
@Service
@Scope("prototype")
public class BackOrderProcessing {

	/** Makes the back order of the line (unique or not) on the grade equal to the quantity still missing. */
	public void synchronizeBackOrderWOL(boolean unique, long workOrderLineID, StockReservationPerGrade srpg, int quantity,
			QualityGrade qualityGrade, boolean forceRecalculation) throws ServerArchipelException {
		synchronize("BACKORDERWOL", "WORKORDERLINE_ID", workOrderLineID, srpg, quantity, unique);
	}

	public void synchronizeBackOrderWOLE(boolean unique, long workOrderLineEmblemID, StockReservationPerGrade srpg, int quantity,
			QualityGrade qualityGrade) throws ServerArchipelException {
		synchronize("BACKORDERWOLE", "WORKORDERLINEEMBLEM_ID", workOrderLineEmblemID, srpg, quantity, unique);
	}

	/**
	 * A quantity of 0 or less removes the back order. Otherwise the row is updated, or inserted
	 * when none exists. A missing grade or an id of 0 or less is stored as null.
	 */
	private static void synchronize(String table, String column, long id, StockReservationPerGrade srpg, int quantity, boolean unique)
			throws ServerArchipelException {
		long srgID = srpg == null ? -1 : srpg.getID();
		if (quantity <= 0) {
			MappedPD.execute("delete from " + table + " where " + column + " = ?", id);
		} else if (MappedPD.execute("update " + table + " set QUANTITY = ?, STOCKRESERVATIONPERGRADE_ID = ?, UNIQUEITEM = ? where " + column + " = ?",
				quantity, srgID > 0 ? srgID : null, unique, id) == 0) {
			// This runs only when the update touched no row. A new back order starts with nothing
			// reserved.
			MappedPD.execute("insert into " + table + " (" + table + "_ID, " + column + ", STOCKRESERVATIONPERGRADE_ID, QUANTITY, QUANTITYRESERVED,"
					+ " UNIQUEITEM, TIMESTAMP) values (" + table + "_SEQ.nextval, ?, ?, ?, 0, ?, CURRENT_TIMESTAMP)", id, srgID > 0 ? srgID : null,
					quantity, unique);
		}
	}

	/** Takes the quantity off what is reserved for the line's back order; returns the part it did not cover. */
	public long decreaseBackOrderWOLQuantityReserved(long workOrderLineID, int quantity) throws ServerArchipelException {
		return decrease("BACKORDERWOL", "WORKORDERLINE_ID", workOrderLineID, quantity);
	}

	public int decreaseBackOrderWOLEQuantityReserved(long workOrderLineEmblemID, int quantity) throws ServerArchipelException {
		// The result never exceeds the int quantity, so the cast keeps it.
		return (int) decrease("BACKORDERWOLE", "WORKORDERLINEEMBLEM_ID", workOrderLineEmblemID, quantity);
	}

	/**
	 * Example: 3 reserved and 5 asked. All 3 are taken, QUANTITY drops by 5 but not below 0, and 2
	 * is returned. Without a row the query result decides.
	 */
	private static long decrease(String table, String column, long id, int quantity) throws ServerArchipelException {
		long reserved = MappedPD.queryLong("select NVL(QUANTITYRESERVED, 0) from " + table + " where " + column + " = ?", id);
		long taken = Math.min(reserved, quantity);
		MappedPD.execute("update " + table + " set QUANTITYRESERVED = QUANTITYRESERVED - ?, QUANTITY = greatest(NVL(QUANTITY, 0) - ?, 0) where "
				+ column + " = ?", taken, quantity, id);
		return quantity - taken;
	}

	/** A line ordered directly from the supplier waits for the whole ordered quantity. */
	public void synchronizeBackOrderWOLForDirectPurchaseOrder(WorkOrderLine line) throws ServerArchipelException {
		// When filled and cancelled cover the order, the quantity is 0 or less and the back order
		// is deleted.
		synchronize("BACKORDERWOL", "WORKORDERLINE_ID", line.getID(), null, line.getQuantityOrdered() - line.getQuantityFilled()
				- line.getQuantityCancelled(), false);
	}

	/** The work order moved to another stock room: its lines' back orders start again there. */
	public void processWorkOrderToMove(long workOrderID, int origin, long fromStockRoomID, long toStockRoomID, boolean unique, Date date)
			throws ServerArchipelException {
		// Only the reservation is dropped. The grade link is cleared and the reserved quantity set
		// to 0, while QUANTITY is kept.
		MappedPD.execute("update BACKORDERWOL set STOCKRESERVATIONPERGRADE_ID = null, QUANTITYRESERVED = 0 where WORKORDERLINE_ID in"
				+ " (select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?)", workOrderID);
	}
}
