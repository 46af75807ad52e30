/*
 * Declares the plant-and-product level of the transport article operations, without a size: a
 * typed read, a bulk save of raw lines and a max-cart existence check.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for PlantProductTransportArticle.
 */
public interface IPDPlantProductTransportArticle
{
	ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException;

	void saveTransportArticlesPerPlantProduct(ArrayList lines) throws ServerArchipelException;

	boolean existsMaxCartTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException;
}
