/*
 * Declares the removal and storage of a contract product's budget protection, both driven by one
 * ContractComponentBgProtection; it does not extend IPersistenceDelegate.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract product bg protection objects.
 */
public interface IPDContractProductBgProtection {

	void removeAllProductBudgetProtectionForContractProduct(ContractComponentBgProtection budgetProtectionComponent) throws ServerArchipelException;

	void storeAllProductBudgetProtectionForContractProduct(ContractComponentBgProtection budgetProtectionComponent) throws ServerArchipelException;
}
