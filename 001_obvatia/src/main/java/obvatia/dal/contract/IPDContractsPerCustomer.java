package obvatia.dal.contract;

import java.util.Date;
import java.util.List;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contracts per customer.
 */
public interface IPDContractsPerCustomer extends IPersistenceDelegate<ContractsPerCustomer> {

	ContractsPerCustomer getActiveContract(long p0, Date p1) throws ServerArchipelException;

	boolean hasAniversaryPrice(long p0, Date p1) throws ServerArchipelException;

	void storeAll(long p0, List p1) throws ServerArchipelException;
}
