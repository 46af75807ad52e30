package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCashDelayCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer cash delay charge.
 */
public interface IPDCustomerCashDelayCharge extends IPersistenceDelegate<CustomerCashDelayCharge> {

	void removeCustomerCashDelayChargeForFuture(long p0) throws ServerArchipelException;
}
