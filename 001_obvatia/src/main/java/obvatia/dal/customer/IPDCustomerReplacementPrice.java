package obvatia.dal.customer;

import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer replacement price objects.
 */
public interface IPDCustomerReplacementPrice extends IPersistenceDelegate<CustomerReplacementPrice> {

	/**
	 * Takes the replacement price object; the long return is the only result given back.
	 */
	long createInfo(CustomerReplacementPrice po) throws ServerArchipelException;
}
