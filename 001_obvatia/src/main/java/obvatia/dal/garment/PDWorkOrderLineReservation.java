/*
 * Persists work order line reservations through MappedPD. It adds lookups by the key of line,
 * grade stock and stock type, sums of reserved quantity, and the next free sequence number per
 * line. The sequence number tells apart several reservations with the same key, so loading by key
 * plus sequence, removal and getLastFreeSequence all depend on it.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Stock reserved for work order lines (WORKORDERLINERESERVATION): per line, grade stock and stock
 * type (1 non-unique, 2 unique, 3 unique with modifications) a quantity, numbered per line (SEQUENCENUMBER).
 */
@Repository
public class PDWorkOrderLineReservation extends MappedPD<WorkOrderLineReservation> implements IPDWorkOrderLineReservation {

	/**
	 * Shared where clause, whose parameters must be bound in this order: line id, grade stock id,
	 * stock type.
	 */
	private static final String KEY = " where WORKORDERLINE_ID = ? and STOCKRESERVATIONPERGRADE_ID = ? and STOCKTYPE = ?";

	public PDWorkOrderLineReservation() {
		super(WorkOrderLineReservation.class);
	}

	/**
	 * A reservation without id is the one of its line, grade stock, stock type and sequence number;
	 * it keeps the grade stock it was given (as loaded by the caller).
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrderLineReservation wolr) throws Exception {
		StockReservationPerGrade srg = wolr.getStockReservationPerGrade();
		if (wolr.getID() <= 0) {
			// The reservation needs a grade stock here, since its id is read. The sequence number
			// is added to the key so that one row is picked among reservations of the same line,
			// grade stock and stock type.
			wolr.setID(queryLong("select WORKORDERLINERESERVATION_ID from WORKORDERLINERESERVATION" + KEY + " and SEQUENCENUMBER = ?",
					wolr.getWorkOrderLineID(), srg.getID(), wolr.getStocktype(), wolr.getSequenceNumber()));
		}
		super.loadInfo(stmt, wolr);
		// After the inherited load, the caller's grade stock object is put back when its id
		// matches the loaded one, so the instance the caller loaded is kept. A different id keeps
		// the loaded value.
		if (srg != null && srg.getID() == wolr.getStockReservationPerGrade().getID()) {
			wolr.setStockReservationPerGrade(srg);
		}
	}

	@Override
	public boolean existsWorkOrderlineReservationForAlternativeSize(long sizeID, long productID, int stockType, long workOrderLineID)
			throws ServerArchipelException {
		// Counts the line's reservations of the stock type whose stock definition is for the
		// product in any size other than sizeID. One such row is enough to return true.
		return queryLong("select count(*) from WORKORDERLINERESERVATION R join STOCKRESERVATIONPERGRADE B"
				+ " on B.STOCKRESERVATIONPERGRADE_ID = R.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM C"
				+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID where R.WORKORDERLINE_ID = ? and R.STOCKTYPE = ?"
				+ " and C.PRODUCT_ID = ? and C.SIZEDEFINITION_ID <> ?", workOrderLineID, stockType, productID, sizeID) > 0;
	}

	@Override
	public int getQuantityReservedPerWOL(long workOrderLineID) throws ServerArchipelException {
		return (int) queryLong("select NVL(sum(QUANTITY), 0) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?", workOrderLineID);
	}

	/** Loads the reservation of the same line, grade stock and stock type; NO_DATA_FOUND when there is none. */
	@Override
	public void loadInfoWithCheck(WorkOrderLineReservation wolr) throws SQLException, ServerArchipelException {
		WorkOrderLineReservation row = queryOne(getSelect() + KEY, wolr.getWorkOrderLineID(), wolr.getStockReservationPerGrade().getID(),
				wolr.getStocktype());
		if (row == null) {
			// The empty strings fill the message and SQL state, and NO_DATA_FOUND is passed as the
			// vendor code. The caller's object stays unchanged in that case.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		wolr.setID(row.getID());
		wolr.setQuantity(row.getQuantity());
		wolr.setSequenceNumber(row.getSequenceNumber());
		wolr.setSystemUserID(row.getSystemUserID());
		wolr.setTimestamp(row.getTimestamp());
	}

	@Override
	public boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException {
		return !getCollection(sc).isEmpty();
	}

	@Override
	public long getQtyReservedForSRPG(long srgID, SelectionCriteria sc) throws ServerArchipelException {
		long qty = 0;
		for (WorkOrderLineReservation r : getCollection(sc)) {
			// Filters in memory, skipping reservations without a grade stock and summing the
			// matching quantities in a long.
			if (r.getStockReservationPerGrade() != null && r.getStockReservationPerGrade().getID() == srgID) {
				qty += r.getQuantity();
			}
		}
		return qty;
	}

	@Override
	public void removeWorkOrderLineReservation(long workOrderLineID, int stockType, long srgID, long sequenceNumber) throws ServerArchipelException {
		execute("delete from WORKORDERLINERESERVATION" + KEY + " and SEQUENCENUMBER = ?", workOrderLineID, srgID, stockType, sequenceNumber);
	}

	@Override
	public int getLastFreeSequence(long workOrderLineID) throws ServerArchipelException {
		// Example: sequence numbers 1 and 3 give 4, because max plus one is used and gaps are not
		// reused. A line without reservations gives 1.
		return (int) queryLong("select NVL(max(SEQUENCENUMBER), 0) + 1 from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?", workOrderLineID);
	}
}
