/*
 * Adds one update, updateQtyFilled, taking a work order line id, a receive-in-stock history id and
 * an int quantity, and returning an int.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WorkOrderLinePreparation;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for WorkOrderLinePreparation rows.
 */
public interface IPDWorkOrderLinePreparation extends IPersistenceDelegate<WorkOrderLinePreparation> {


	int updateQtyFilled(long workOrderLineID, long receiveInStockHistoryID, int quantity) throws ServerArchipelException;

}
