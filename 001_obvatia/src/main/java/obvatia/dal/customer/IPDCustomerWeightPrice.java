package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer weight price objects.
 */
public interface IPDCustomerWeightPrice extends IPersistenceDelegate<CustomerWeightPrice> {

	/**
	 * Takes the weight price object; the long return is the only result given back.
	 */
	long createInfo(CustomerWeightPrice po) throws ServerArchipelException;
}
