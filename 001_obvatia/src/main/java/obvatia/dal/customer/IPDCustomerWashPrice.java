package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWashPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer wash price objects.
 */
public interface IPDCustomerWashPrice extends IPersistenceDelegate<CustomerWashPrice> {

	/**
	 * Takes the wash price object; the long return is the only result given back.
	 */
	long createInfo(CustomerWashPrice po) throws ServerArchipelException;
}
