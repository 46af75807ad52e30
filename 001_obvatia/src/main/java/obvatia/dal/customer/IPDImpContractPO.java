package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d imp contract p o.
 */
public interface IPDImpContractPO {

	int processDirectImp_ContractPO(long p0, long p1) throws ServerArchipelException;

	void reprocessImp_ContractPO(String p0) throws ServerArchipelException;
}
