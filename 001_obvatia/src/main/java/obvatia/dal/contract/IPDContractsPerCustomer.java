/*
 * Declares the delegate for the contracts of a customer, adding date-based lookups and a bulk
 * store.
 */
package obvatia.dal.contract;

import java.util.Date;
import java.util.List;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contracts per customer objects.
 */
public interface IPDContractsPerCustomer extends IPersistenceDelegate<ContractsPerCustomer> {

	ContractsPerCustomer getActiveContract(long customerID, Date invoiceDate) throws ServerArchipelException;

	boolean hasAniversaryPrice(long customerID, Date date) throws ServerArchipelException;

	/**
	 * contracts is a raw List, so its element type is not checked at compile time.
	 */
	void storeAll(long id, List contracts) throws ServerArchipelException;
}
