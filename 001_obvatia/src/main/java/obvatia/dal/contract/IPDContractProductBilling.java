/*
 * Declares the delegate for contract product billing, adding existence checks, compliancy rule
 * reads and updates, and partial loads keyed by contract product id.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductBilling;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract product billing objects.
 */
public interface IPDContractProductBilling extends IPersistenceDelegate<ContractProductBilling> {

	/**
	 * Unlike the other methods, it takes the contract product object itself, together with an int
	 * billing method code.
	 */
	boolean existsAnotherProductContractBilling(ContractProduct cp, int billingMethod) throws ServerArchipelException;

	boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException;

	int getBillingCompliancyRuleForContractProduct(long contractProductID) throws ServerArchipelException;

	ContractProductBilling getInfoForRetrievingRentPriceList(long contractProductID) throws ServerArchipelException;

	ContractProductBilling getMinimalInfo(long contractProductID) throws ServerArchipelException;

	int getPricingCompliancyRuleForContractProduct(long contractProductID) throws ServerArchipelException;

	/**
	 * This one updates a single contract product, the method below all products of a contract;
	 * both take the rule as an int code.
	 */
	void updateCompliancyRuleFromAddBilling(long contractProductID, int compliancyRule) throws ServerArchipelException;

	void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule) throws ServerArchipelException;
}
