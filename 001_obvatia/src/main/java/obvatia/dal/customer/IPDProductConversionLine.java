/*
 * Declares ProductConversionLine lookups keyed by a source PLPC id, on top of the generic
 * delegate.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.product.Product;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the product conversion line objects.
 */
public interface IPDProductConversionLine extends IPersistenceDelegate<ProductConversionLine> {

	/**
	 * Returns a single Product for the PLPC; the phaseIn flag selects which lookup runs.
	 */
	Product getPhaseProductsForPLPC(long plpcID, boolean phaseIn) throws ServerArchipelException;

	ProductConversionLine getProductLineToConvertTo(long sourcePlpcID, long productConversionID) throws ServerArchipelException;

	/**
	 * An existence check on the same sourcePlpcID that getProductLineToConvertTo takes.
	 */
	boolean existsProductConversionForSourcePlpc(long sourcePlpcID) throws ServerArchipelException;
}
