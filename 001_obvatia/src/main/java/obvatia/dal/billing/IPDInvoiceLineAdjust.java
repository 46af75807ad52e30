/*
 * Adds storeInfo, taking an InvoiceLineAdjust object, to the generic InvoiceLineAdjust delegate.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceLineAdjust records.
 */
public interface IPDInvoiceLineAdjust extends IPersistenceDelegate<InvoiceLineAdjust> {

	public void storeInfo(InvoiceLineAdjust invoiceLineAdjust) throws ServerArchipelException;
}
