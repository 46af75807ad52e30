/*
 * Adds record creation, copying between product lists per customer, and a per-customer coefficient
 * update to the persistence delegate for CustomerRentPrice.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer rent price objects.
 */
public interface IPDCustomerRentPrice extends IPersistenceDelegate<CustomerRentPrice> {

	long createInfo(CustomerRentPrice po) throws ServerArchipelException;

	/**
	 * Source and target are both product list per customer IDs, and the call returns a list of
	 * CustomerRentPrice objects.
	 */
	List<CustomerRentPrice> copyCustomerRentPrice(long plpcOldID, long plpcNewID) throws ServerArchipelException;

	void updateCustomerRentPriceCoefficient(long customerId, double coefficient) throws ServerArchipelException;
}
