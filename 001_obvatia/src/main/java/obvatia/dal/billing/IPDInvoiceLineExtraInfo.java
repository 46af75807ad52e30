/*
 * Extends the generic InvoiceLineExtraInfo delegate with a loader, a copy from one invoice header
 * to a credit header, and a tax total.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceLineExtraInfo records.
 */
public interface IPDInvoiceLineExtraInfo extends IPersistenceDelegate<InvoiceLineExtraInfo> {

	public void loadInfo(InvoiceLineExtraInfo invoiceLineExtraInfo) throws ServerArchipelException;

	/**
	 * The negate flag is passed with the two header IDs.
	 */
	public void copyLinesForCreditInvoice(long originalInvoiceHeaderID, long creditInvoiceHeaderID, boolean negate) throws ServerArchipelException;

	/**
	 * Returns the total as a double for one header ID.
	 */
	public double getTotalTax(long invoiceHeaderID) throws ServerArchipelException;
}
