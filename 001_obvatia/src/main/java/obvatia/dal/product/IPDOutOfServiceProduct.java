package obvatia.dal.product;

import obvatia.bl.product.OutOfServiceProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for OutOfServiceProduct.
 */
public interface IPDOutOfServiceProduct extends IPersistenceDelegate<OutOfServiceProduct>
{
}
