package obvatia.dal.contract;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contract product bg protection.
 */
public interface IPDContractProductBgProtection {

	void removeAllProductBudgetProtectionForContractProduct(Object p0) throws ServerArchipelException;

	void storeAllProductBudgetProtectionForContractProduct(Object p0) throws ServerArchipelException;
}
