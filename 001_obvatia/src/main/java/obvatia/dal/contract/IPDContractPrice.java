package obvatia.dal.contract;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract price objects.
 */
public interface IPDContractPrice {

	/**
	 * Removes only the prices of the one price type.
	 */
	void removeAllPrices(long contractID, int priceType) throws ServerArchipelException;
}
