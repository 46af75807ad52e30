package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the imp contract p o inv line type objects.
 */
public interface IPDImpContractPOInvLineType {

	/**
	 * Returns an int result for the one record ID processed by the system user.
	 */
	int processDirectImp_ContractPOInvLnType(long id, long systemUserID) throws ServerArchipelException;

	/**
	 * The IDs come in a single String, not as a list.
	 */
	void reprocessImp_ContractPOInvLineType(String ids) throws ServerArchipelException;
}
