package obvatia.dal.contract;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contract product add billing.
 */
public interface IPDContractProductAddBilling {

	long getResidualValueSchemeIDForContractProduct(long p0) throws ServerArchipelException;
}
