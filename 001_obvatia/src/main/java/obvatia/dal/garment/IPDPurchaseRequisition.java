/*
 * Adds to the generic PurchaseRequisition delegate a check for an aggregated requisition belonging
 * to another user.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PurchaseRequisition rows.
 */
public interface IPDPurchaseRequisition extends IPersistenceDelegate<PurchaseRequisition> {

	/**
	 * The check is keyed by ordering term, stock room, supplier and the int delivery days
	 * together.
	 */
	boolean existsAggregatedPurchaseRequisitionOtherUser(long supplierOrderingTermID, long stockroomID, long supplierID, int deliveryDays) throws ServerArchipelException;

}
