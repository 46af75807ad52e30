/*
 * Declares the AggSupplierProductSize queries this data layer offers on top of the generic
 * IPersistenceDelegate operations. Two lookups keyed by a back order and a supplier return only a
 * long. Two list queries are driven by SelectionCriteria, and one lookup by aggregated supplier
 * product, product and size serves a manual PREQ. Every method can throw the checked
 * ServerArchipelException.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for AggSupplierProductSize.
 */
public interface IPDAggSupplierProductSize extends IPersistenceDelegate<AggSupplierProductSize>
{
	/**
	 * Returns a bare long, not an object, for the back order and supplier. The WOLE variant and
	 * the WOL variant below have the same signature.
	 */
	long getAggSupplierProductSizeForBackOrderWOLE(long boeID, long supplierID) throws ServerArchipelException;

	long getAggSupplierProductSizeForBackOrderWOL(long boeID, long supplierID) throws ServerArchipelException;

	ArrayList<AggSupplierProductSize> getAllAggSupplierProductSizes(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<AggSupplierProductSize> getAggSupplierProductSizeCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException;

	List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long aggSupplierProductID, long laundryProductID, long laundrySizeID) throws ServerArchipelException;
}
