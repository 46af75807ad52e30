package obvatia.dal.contract;

import obvatia.bl.contract.ContractBillingComments;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contract billing comments.
 */
public interface IPDContractBillingComments extends IPersistenceDelegate<ContractBillingComments> {

	ContractBillingComments getContractBillingCommentsForIDAndType(long p0, int p1) throws ServerArchipelException;
}
