package obvatia.dal.contract;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contract price.
 */
public interface IPDContractPrice {

	void removeAllPrices(long p0, int p1) throws ServerArchipelException;
}
