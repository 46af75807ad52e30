/*
 * Declares reservation checks, quantities, load, store and removal for work order lines beyond
 * IPersistenceDelegate; loadInfoWithCheck may also throw SQLException.
 */
package obvatia.dal.garment;

import java.sql.SQLException;

import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for WorkOrderLineReservation rows.
 */
public interface IPDWorkOrderLineReservation extends IPersistenceDelegate<WorkOrderLineReservation> {

	/**
	 * Takes sizeDefID, productID, stockType and workOrderLineID, in that order.
	 */
	boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException;
	int getQuantityReservedPerWOL(long workOrderLineID) throws ServerArchipelException;
	void loadInfoWithCheck(WorkOrderLineReservation wolr) throws SQLException, ServerArchipelException;
	void storeInfo(WorkOrderLineReservation wolr) throws ServerArchipelException;

	boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes srgID next to a SelectionCriteria and returns a long, where getQuantityReservedPerWOL
	 * returns an int.
	 */
	long getQtyReservedForSRPG(long srgID, SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * Takes no reservation id: work order line, stock type, srgID and sequence number are passed
	 * instead.
	 */
	void removeWorkOrderLineReservation(long workOrderLineID, int stocktype, long srgID, long sequenceNumber) throws ServerArchipelException;

	/**
	 * Returns the sequence as int, while removeWorkOrderLineReservation takes it as long.
	 */
	int getLastFreeSequence(long workOrderLineID) throws ServerArchipelException;

}
