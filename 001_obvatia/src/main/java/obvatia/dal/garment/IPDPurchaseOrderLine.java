/*
 * Extends the generic PurchaseOrderLine delegate with check-in collections returned as DTO lists,
 * sums and priority quantities, a uniqueness check and a quantity update by column.
 */
package obvatia.dal.garment;

import obvatia.util.SelectionCriteria;
import java.util.List;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PurchaseOrderLine rows.
 */
public interface IPDPurchaseOrderLine extends IPersistenceDelegate<PurchaseOrderLine> {

	/**
	 * This method and the next one share one signature, so the method name alone chooses the
	 * internal or the regular purchase-order check-in query.
	 */
	List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException;
	List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException;
	boolean isPOlineUnique(long lineID) throws ServerArchipelException;

	/**
	 * The SelectionCriteria selects the lines that are summed into the long result.
	 */
	long getSumOrderedNotDirect(SelectionCriteria sc) throws ServerArchipelException;

	long getQtyOrderedWithPriorityForSRPG(long srgID) throws ServerArchipelException;

	/**
	 * The column to change is named by the String property, and the int result comes back to the
	 * caller.
	 */
	int updateQuantity(long purchaseOrderLineID, String property, int quantity) throws ServerArchipelException;

}
