package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.NationalAccount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d national account.
 */
public interface IPDNationalAccount extends IPersistenceDelegate<NationalAccount> {

	List<Long> getCustomerIDsFromNationalAccountsList(List<Long> p0) throws ServerArchipelException;
}
