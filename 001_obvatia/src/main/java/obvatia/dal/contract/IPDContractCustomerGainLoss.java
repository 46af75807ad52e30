package obvatia.dal.contract;

import obvatia.bl.contract.ContractCustomerGainLoss;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contract customer gain loss.
 */
public interface IPDContractCustomerGainLoss extends IPersistenceDelegate<ContractCustomerGainLoss> {

	void createOrStoreContractCustomerGainLoss(ContractCustomerGainLoss contractcustomergainloss) throws ServerArchipelException;
}
