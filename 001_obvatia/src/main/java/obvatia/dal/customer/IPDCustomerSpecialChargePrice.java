/*
 * Adds a create call that returns a long and a per-customer existence check to the persistence
 * delegate for CustomerSpecialChargePrice.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer special charge price objects.
 */
public interface IPDCustomerSpecialChargePrice extends IPersistenceDelegate<CustomerSpecialChargePrice> {

	long createInfo(CustomerSpecialChargePrice po) throws ServerArchipelException;

	boolean existsCustomerSpecialChargePrice(long customerID) throws ServerArchipelException;
}
