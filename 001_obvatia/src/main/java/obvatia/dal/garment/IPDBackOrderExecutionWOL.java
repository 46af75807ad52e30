/*
 * Extends the generic BackOrderExecutionWOL delegate with a lookup by work order line and purchase
 * order line ID, and with an update of the filled quantity by row ID that returns an int.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for BackOrderExecutionWOL rows.
 */
public interface IPDBackOrderExecutionWOL extends IPersistenceDelegate<BackOrderExecutionWOL> {

	BackOrderExecutionWOL getBOExecutionForWOLP(long workOrderLineID, long purchaseOrderLineID) throws ServerArchipelException;

	int updateBOEWOLQuantityFilled(long id, int quantity) throws ServerArchipelException;

}
