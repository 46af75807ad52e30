package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceLineCurrency;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceLineCurrency records.
 */
public interface IPDInvoiceLineCurrency extends IPersistenceDelegate<InvoiceLineCurrency> {

}
