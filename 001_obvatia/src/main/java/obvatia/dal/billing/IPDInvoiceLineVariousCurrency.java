/*
 * Adds loadAll, returning a raw ArrayList for one invoice line ID, to the generic
 * InvoiceLineVariousCurrency delegate.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceLineVariousCurrency;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceLineVariousCurrency records.
 */
public interface IPDInvoiceLineVariousCurrency extends IPersistenceDelegate<InvoiceLineVariousCurrency> {

	public ArrayList loadAll(long invoiceLineID) throws ServerArchipelException;
}
