/*
 * Extends the generic ProductTransportArticle operations with reads per product and per product
 * size, and with a bulk save of an untyped list. It also checks whether a max-cart transport
 * article exists for a product.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for ProductTransportArticle.
 */
public interface IPDProductTransportArticle extends IPersistenceDelegate<ProductTransportArticle>
{
	ArrayList<ProductTransportArticle> getTransportArticlesPerProduct(long productID) throws ServerArchipelException;

	ArrayList<ProductTransportArticle> getTransportArticlesPerProductSize(long productID, long sizeID) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so a wrong element type only fails at run time.
	 */
	void saveTransportArticlesPerProduct(ArrayList lines) throws ServerArchipelException;

	boolean existsMaxCartTransportArticlesPerProduct(long productID) throws ServerArchipelException;
}
