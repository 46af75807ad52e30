package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer repair price objects.
 */
public interface IPDCustomerRepairPrice extends IPersistenceDelegate<CustomerRepairPrice> {

	/**
	 * Takes the repair price object; the long return is the only result given back.
	 */
	long createInfo(CustomerRepairPrice po) throws ServerArchipelException;
}
