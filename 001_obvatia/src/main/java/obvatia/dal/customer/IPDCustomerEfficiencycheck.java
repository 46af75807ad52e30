/*
 * Declares a write that creates or stores one efficiency check object, and a read that returns the
 * efficiency check for a customer id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerEfficiencyCheck;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer efficiencycheck objects.
 */
public interface IPDCustomerEfficiencycheck {

	void CreateOrStoreCustomerEfficiencyCheck(CustomerEfficiencyCheck customerEfficiencyCheck) throws ServerArchipelException;

	CustomerEfficiencyCheck getCustomerEfficiencyCheck(long customerID) throws ServerArchipelException;
}
