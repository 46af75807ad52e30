/*
 * Declares persistence for PLPCBM6 records, and adds a lookup of every such record for one
 * customer.
 */
package obvatia.dal.billing.bm6;

import obvatia.dal.IPersistenceDelegate;
import java.util.List;
import obvatia.bl.billing.PLPCBM6;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the PLPCBM6 records.
 */
public interface IPDPLPCBM6 extends IPersistenceDelegate<PLPCBM6> {

	public List<PLPCBM6> getAllPLPCBM6ForCustomer(long customerID) throws ServerArchipelException;
}
