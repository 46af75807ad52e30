package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer sales price objects.
 */
public interface IPDCustomerSalesPrice extends IPersistenceDelegate<CustomerSalesPrice> {

	/**
	 * Takes the sales price object; the long return is the only result given back.
	 */
	long createInfo(CustomerSalesPrice po) throws ServerArchipelException;
}
