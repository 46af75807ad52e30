package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.product.Product;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d product conversion line.
 */
public interface IPDProductConversionLine extends IPersistenceDelegate<ProductConversionLine> {

	Product getPhaseProductsForPLPC(long p0, boolean p1) throws ServerArchipelException;

	ProductConversionLine getProductLineToConvertTo(long p0, long p1) throws ServerArchipelException;

	boolean existsProductConversionForSourcePlpc(long p0) throws ServerArchipelException;
}
