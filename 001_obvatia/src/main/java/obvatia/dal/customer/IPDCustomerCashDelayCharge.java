package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCashDelayCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer cash delay charge objects.
 */
public interface IPDCustomerCashDelayCharge extends IPersistenceDelegate<CustomerCashDelayCharge> {

	/**
	 * Takes only the customer id.
	 */
	void removeCustomerCashDelayChargeForFuture(long customerID) throws ServerArchipelException;
}
