package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceHeaderReason;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceHeaderReason records.
 */
public interface IPDInvoiceHeaderReason extends IPersistenceDelegate<InvoiceHeaderReason> {

}
