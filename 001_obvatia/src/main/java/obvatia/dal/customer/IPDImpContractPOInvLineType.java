package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d imp contract p o inv line type.
 */
public interface IPDImpContractPOInvLineType {

	int processDirectImp_ContractPOInvLnType(long p0, long p1) throws ServerArchipelException;

	void reprocessImp_ContractPOInvLineType(String p0) throws ServerArchipelException;
}
