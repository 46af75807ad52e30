/*
 * Declares a bulk save of raw lines and a max-cart existence check for transport articles per
 * product and size, with no typed read.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for ProductSizeTransportArticle.
 */
public interface IPDProductSizeTransportArticle
{
	void saveTransportArticlesPerProductSize(ArrayList lines) throws ServerArchipelException;

	boolean existsMaxCartTransportArticlesPerProductSize(long productID, long sizeDefID) throws ServerArchipelException;
}
