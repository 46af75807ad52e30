package obvatia.dal.customer;

import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer e d i info objects.
 */
public interface IPDCustomerEDIInfo extends IPersistenceDelegate<CustomerEDIInfo> {

	/**
	 * Keyed by customer.
	 */
	boolean existsCustomerEDIInfo(long customerID) throws ServerArchipelException;
}
