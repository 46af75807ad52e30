/*
 * Declares a read, a bulk save and a max-cart existence check for transport articles per plant,
 * product and size. Reads return ProductTransportArticle, while saves take an untyped list.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for PlantProductSizeTranspArticle.
 */
public interface IPDPlantProductSizeTranspArticle
{
	ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeID) throws ServerArchipelException;

	void saveTransportArticlesPerPlantProductSize(ArrayList lines) throws ServerArchipelException;

	/**
	 * The size parameter is named sizeDefID here but sizeID in the getter above.
	 */
	boolean existsMaxCartTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeDefID) throws ServerArchipelException;
}
