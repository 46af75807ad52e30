/*
 * Extends the customer interface persistence delegate with adding and changing chain and national
 * account data, and a status update keyed by customer, plant number and record number.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer interface objects.
 */
public interface IPDCustomerInterface extends IPersistenceDelegate<CustomerInterface> {

	void AddChainAndNationalAccount(CustomerInterface custInterface) throws ServerArchipelException;

	void changeChainAndNationalAccount(CustomerInterface custInterface, Plant plant, Customer cust) throws ServerArchipelException;

	/**
	 * Here the plant is given by a String number, whereas changeChainAndNationalAccount takes a
	 * Plant object.
	 */
	void updateStatusForCRMI(long delToCustomer, String plantNumber, long recnum, int status) throws ServerArchipelException;
}
