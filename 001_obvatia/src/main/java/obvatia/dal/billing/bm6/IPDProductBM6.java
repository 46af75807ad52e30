package obvatia.dal.billing.bm6;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.bm6.ProductBM6;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the ProductBM6 records.
 */
public interface IPDProductBM6 extends IPersistenceDelegate<ProductBM6> {

}
