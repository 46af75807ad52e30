/*
 * Declares size lookups for product conversions on top of the generic delegate.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionSize;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the product conversion size objects.
 */
public interface IPDProductConversionSize extends IPersistenceDelegate<ProductConversionSize> {

	ProductConversionSize getProductConversionSize(long productConversionID, long sourceSizeID) throws ServerArchipelException;

	/**
	 * Returns a size id as a long, where getProductConversionSize returns the whole row; it also
	 * takes a wearer inventory id.
	 */
	long getSizeToConvertTo(long productConversionID, long size_id, long wearerInventoryId) throws ServerArchipelException;
}
