/*
 * Declares the delegate for contract billing comments, adding a lookup by contract and type.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractBillingComments;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contract billing comments objects.
 */
public interface IPDContractBillingComments extends IPersistenceDelegate<ContractBillingComments> {

	/**
	 * The shown implementation matches CONTRACT_ID and TYPE, ordered by
	 * CONTRACTBILLINGCOMMENTS_ID.
	 */
	ContractBillingComments getContractBillingCommentsForIDAndType(long contractID, int type) throws ServerArchipelException;
}
