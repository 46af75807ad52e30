package obvatia.dal.scan;

import java.sql.Date;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDPrices.
 */
public interface IPDPrices {

	// generated-members
	public GenericPrice findPrice(int value, ProductListPerCustomer productListPerCustomer, Date date, boolean value2) throws ServerArchipelException;

}
