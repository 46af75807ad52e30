package obvatia.dal.contract;

import obvatia.bl.contract.ContractCustomerGainLoss;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract customer gain loss objects.
 */
public interface IPDContractCustomerGainLoss extends IPersistenceDelegate<ContractCustomerGainLoss> {

	/**
	 * Writes the contract customer gain loss, creating it or storing over it.
	 */
	void createOrStoreContractCustomerGainLoss(ContractCustomerGainLoss contractcustomergainloss) throws ServerArchipelException;
}
