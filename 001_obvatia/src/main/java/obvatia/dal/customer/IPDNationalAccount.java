/*
 * Adds a mapping from national accounts to customer IDs to the persistence delegate for
 * NationalAccount.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.NationalAccount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the national account objects.
 */
public interface IPDNationalAccount extends IPersistenceDelegate<NationalAccount> {

	/**
	 * Takes and returns lists of Long IDs.
	 */
	List<Long> getCustomerIDsFromNationalAccountsList(List<Long> nationalAccountIDsList) throws ServerArchipelException;
}
