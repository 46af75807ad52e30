/*
 * Extends the generic Modification persistence operations with checks and queries on
 * modifications. They cover whether the stock-with-standard-size flag may change, which
 * modifications a product or repair type has, and whether one is active or belongs to a group. One
 * method picks the repair modifications out of a given list.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.product.Modification;

/**
 * Persistence contract for Modification.
 */
public interface IPDModification extends IPersistenceDelegate<Modification>
{
	boolean canChangeStockWithStandardSizeFlag(long modificationID, boolean stockWithStandardSize) throws ServerArchipelException;

	/**
	 * Combines four filters in one call: product, modification sequence number, a web-only flag
	 * and a unique item ID. The result is a raw ArrayList.
	 */
	ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr, boolean onlyWEB, long uniqueItemId) throws ServerArchipelException;

	ArrayList getModificationsByRepairType(long repairTypeID) throws ServerArchipelException;

	boolean isModificationActive(long id) throws ServerArchipelException;

	boolean existsModificationCodeInModificationGroup(long modificationGroupID, long modificationID) throws ServerArchipelException;

	/** The repair modifications among the given ones; customerOwned selects those for customer-owned items. */
	List getModificationRepair(List modifications, boolean customerOwned) throws ServerArchipelException;
}
