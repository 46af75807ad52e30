package obvatia.dal.product;

import obvatia.bl.product.ProductRanking;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for ProductRanking.
 */
public interface IPDProductRanking extends IPersistenceDelegate<ProductRanking>
{
}
