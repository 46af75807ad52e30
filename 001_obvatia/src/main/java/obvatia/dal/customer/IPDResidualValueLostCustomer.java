/*
 * Declares per-customer residual-value reads and deletes on top of the generic delegate.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.ResidualValueLostCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the residual value lost customer objects.
 */
public interface IPDResidualValueLostCustomer extends IPersistenceDelegate<ResidualValueLostCustomer> {

	/**
	 * Takes a decimals count along with the customer id and returns the value as a double.
	 */
	double getCustomerResidualValue(long customerID, int decimals) throws ServerArchipelException;

	void deleteRecordsForCustomer(long customerID) throws ServerArchipelException;
}
