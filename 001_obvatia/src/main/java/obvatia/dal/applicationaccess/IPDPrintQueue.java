package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of PrintQueue.
 */
public interface IPDPrintQueue extends IPersistenceDelegate<PrintQueue> {

	/**
	 * The customer's labels on no invoice yet, created up to the end date for the invoice business
	 * unit (the business unit printing them when none is set).
	 */
	java.util.ArrayList<PrintQueue> getLinesToInvoice(long customerID, long invoiceBusinessUnitID, java.util.Date endDate) throws ServerArchipelException;

	/** The labels the invoice took in keep their status, price and amount and get the invoice. */
	void setLinesToInvoiced(java.util.List<PrintQueue> labels, obvatia.bl.billing.InvoiceHeader invoiceHeader) throws ServerArchipelException;

}
