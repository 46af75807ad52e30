/*
 * Declares persistence for product-group BM6 records. It adds a create-or-store call and a check
 * of whether a product group is set for BM6. It also offers factor lookups for a BM6 level that
 * take product group, product and plant IDs, and a scheduled recalculation that takes a plant
 * process and a processing log.
 */
package obvatia.dal.billing.bm6;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.billing.bm6.FactorsBM6.BM6Levels;
import obvatia.bl.billing.bm6.ProductGroupBM6;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for the ProductGroupBM6 records.
 */
public interface IPDProductGroupBM6 extends IPersistenceDelegate<ProductGroupBM6> {

	void createOrStoreProductGroupBM6(ProductGroupBM6 pgBM6) throws ServerArchipelException;

	FactorsBM6 getFactorsBM6Levels(BM6Levels levelBM6, Long productGroupId, Long productId, Long plantId) throws ServerArchipelException;

	/**
	 * Same lookup as the four-argument form, with an extra flag for calls made from contract
	 * handling.
	 */
	FactorsBM6 getFactorsBM6Levels(BM6Levels levelBM6, Long productGroupId, Long productId, Long plantId, boolean calledFromContract) throws ServerArchipelException;

	boolean isProductGroupSetForBM6(long productGroupId) throws ServerArchipelException;

	void processScheduledRecalculation(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException;
}
