package obvatia.dal.contract;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract product bg protection objects.
 */
public interface IPDContractProductBgProtection {

	void removeAllProductBudgetProtectionForContractProduct(Object budgetProtectionComponent) throws ServerArchipelException;

	void storeAllProductBudgetProtectionForContractProduct(Object budgetProtectionComponent) throws ServerArchipelException;
}
