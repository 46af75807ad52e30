package obvatia.dal.contract;

import java.util.Date;
import java.util.List;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contracts per customer objects.
 */
public interface IPDContractsPerCustomer extends IPersistenceDelegate<ContractsPerCustomer> {

	ContractsPerCustomer getActiveContract(long p0, Date invoiceDate) throws ServerArchipelException;

	boolean hasAniversaryPrice(long p0, Date p1) throws ServerArchipelException;

	void storeAll(long id, List contracts) throws ServerArchipelException;
}
