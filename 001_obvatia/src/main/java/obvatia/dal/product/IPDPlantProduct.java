/*
 * Extends the generic PlantProduct persistence operations with plant-scoped loads, a bulk store
 * and a single delete keyed by plant and product.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.PlantProduct;
import obvatia.bl.product.Product;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for PlantProduct.
 */
public interface IPDPlantProduct extends IPersistenceDelegate<PlantProduct>
{
	/**
	 * Returns Product objects, not PlantProduct, unlike loadAll below, which returns a raw list.
	 */
	ArrayList<Product> loadAllProducts(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList loadAll(SelectionCriteria sc, long plantID) throws ServerArchipelException;

	/**
	 * Takes the whole list of plant products for one plant in a single call.
	 */
	void storeAll(long plantID, List<PlantProduct> products) throws ServerArchipelException;

	void deletePlantProduct(long plantID, long productID) throws ServerArchipelException;
}
