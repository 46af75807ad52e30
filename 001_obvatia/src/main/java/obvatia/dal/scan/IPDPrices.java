package obvatia.dal.scan;

import java.sql.Date;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of prices.
 */
public interface IPDPrices {

	public GenericPrice findPrice(int value, ProductListPerCustomer productListPerCustomer, Date date, boolean value2) throws ServerArchipelException;

}
