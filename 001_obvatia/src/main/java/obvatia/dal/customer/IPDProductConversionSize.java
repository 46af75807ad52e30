package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionSize;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d product conversion size.
 */
public interface IPDProductConversionSize extends IPersistenceDelegate<ProductConversionSize> {

	ProductConversionSize getProductConversionSize(long p0, long p1) throws ServerArchipelException;

	long getSizeToConvertTo(long p0, long p1, long p2) throws ServerArchipelException;
}
