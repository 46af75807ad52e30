/*
 * Declares ProductConvWrInventory persistence keyed by a product conversion id: an existence check
 * and a full load that includes wearer details.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the product conv wr inventory objects.
 */
public interface IPDProductConvWrInventory extends IPersistenceDelegate<ProductConvWrInventory> {

	boolean existsWearerInventoryChanesForPhaseInProducts(long productConversionId) throws ServerArchipelException;

	/**
	 * Returns typed ProductConvWrInventory rows, unlike the raw lists used by most delegates in
	 * this package.
	 */
	ArrayList<ProductConvWrInventory> loadAllIncludingWearerDetails(long productConversionId, int customerSelection, long customerID, long productId, Date startDate) throws ServerArchipelException;
}
