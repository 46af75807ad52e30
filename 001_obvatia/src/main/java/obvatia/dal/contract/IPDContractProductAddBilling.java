package obvatia.dal.contract;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract product add billing objects.
 */
public interface IPDContractProductAddBilling {

	/**
	 * Gives the scheme id for one contract product.
	 */
	long getResidualValueSchemeIDForContractProduct(long contractProductID) throws ServerArchipelException;
}
