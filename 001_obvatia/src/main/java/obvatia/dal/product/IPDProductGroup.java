/*
 * Extends the generic ProductGroup operations with a lookup of one product's group, and with a
 * raw-list query for a customer that takes both a web user language ID and a plant language ID.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for ProductGroup.
 */
public interface IPDProductGroup extends IPersistenceDelegate<ProductGroup>
{
	ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException;

	ArrayList getCollectionForCustomer(long customerID, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException;
}
