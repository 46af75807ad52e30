/*
 * Adds to the chain persistence delegate one lookup that returns a typed list of chains for a
 * business unit id.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.Chain;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the chain objects.
 */
public interface IPDChain extends IPersistenceDelegate<Chain> {

	List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException;
}
