package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.Chain;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d chain.
 */
public interface IPDChain extends IPersistenceDelegate<Chain> {

	List<Chain> getChainsForDebtorsForBusinessUnit(long p0) throws ServerArchipelException;
}
