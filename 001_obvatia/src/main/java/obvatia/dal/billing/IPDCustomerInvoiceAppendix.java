/*
 * Declares customer invoice appendix operations without the generic delegate: load a raw List by
 * an ID, remove one customer/appendix pair, and store a raw List under an ID.
 */
package obvatia.dal.billing;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the CustomerInvoiceAppendix records.
 */
public interface IPDCustomerInvoiceAppendix {

	public List loadAll(long id) throws ServerArchipelException;

	public void removeCustomerInvoiceAppendix(long customerID, long invoiceAppendixID) throws ServerArchipelException;

	public void storeCustomerInvoiceAppendix(long id, List list) throws ServerArchipelException;
}
