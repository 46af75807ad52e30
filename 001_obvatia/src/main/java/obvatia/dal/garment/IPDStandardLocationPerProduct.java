/*
 * Adds a batch read and a standard-location check to the generic StandardLocationPerProduct
 * delegate.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.garment.StockQuantity;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StandardLocationPerProduct rows.
 */
public interface IPDStandardLocationPerProduct extends IPersistenceDelegate<StandardLocationPerProduct> {

	/**
	 * Accepts an array of product IDs, so many products of one plant are read in a single call.
	 */
	ArrayList getAllForPlantAndProduct(long plantId, long[] productIds) throws ServerArchipelException;
	/**
	 * Takes a whole StockQuantity object, so its fields supply the keys for the check.
	 */
	boolean isLocationDefinedAsStandard(StockQuantity stockQuantity) throws ServerArchipelException;


}
