package obvatia.dal.contract;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract price objects.
 */
public interface IPDContractPrice {

	void removeAllPrices(long p0, int p1) throws ServerArchipelException;
}
