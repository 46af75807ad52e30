/*
 * Adds two copy operations for credit invoices to the generic InvoiceLineTax delegate.
 */
package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceLineTax;

/**
 * Persistence delegate for the InvoiceLineTax records.
 */
public interface IPDInvoiceLineTax extends IPersistenceDelegate<InvoiceLineTax> {

	/**
	 * The first copy works on two invoice header IDs; the second works on a single pair of invoice
	 * line IDs.
	 */
	public void copyLinesForCreditInvoice(long originalInvoiceHeaderID, long creditInvoiceHeaderID) throws ServerArchipelException;

	public void copyLinesForCreditInvoiceSpecialChargeLine(long originalInvoiceLineID, long creditInvoiceLineID) throws ServerArchipelException;
}
