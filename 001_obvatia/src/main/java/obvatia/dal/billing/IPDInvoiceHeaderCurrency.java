/*
 * Adds loadAll, returning a raw ArrayList for one invoice header ID, to the generic
 * InvoiceHeaderCurrency delegate.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceHeaderCurrency records.
 */
public interface IPDInvoiceHeaderCurrency extends IPersistenceDelegate<InvoiceHeaderCurrency> {

	public ArrayList loadAll(long invoiceHeaderID) throws ServerArchipelException;
}
