/*
 * Declares persistence for the per-delivery-day BM6 records of a product group, and adds
 * create-or-store and a load of every record for one product group ID.
 */
package obvatia.dal.billing.bm6;

import obvatia.dal.IPersistenceDelegate;
import java.util.List;
import obvatia.bl.billing.bm6.ProductGroupBM6DelDays;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the ProductGroupBM6DelDays records.
 */
public interface IPDProductGroupBM6DelDays extends IPersistenceDelegate<ProductGroupBM6DelDays> {

	public void createOrStorePGBM6DelDays(ProductGroupBM6DelDays productGroupBM6DelDays) throws ServerArchipelException;

	public List<ProductGroupBM6DelDays> loadAll(long productGroupID) throws ServerArchipelException;
}
