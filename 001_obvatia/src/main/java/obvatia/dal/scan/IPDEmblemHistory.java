package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.scan.EmblemHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of emblem history.
 */
public interface IPDEmblemHistory extends IPersistenceDelegate<EmblemHistory> {

	/**
	 * Takes the sales lines as a raw ArrayList, so the compiler does not check what it holds.
	 * Unlike setLinesToInvoiced below, it does not take a typed list of EmblemHistory.
	 */
	public void setLinesToInvoicedForSalesOrder(ArrayList salesLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** The emblems not yet invoiced (status 0) on the customer's distribution points, put on up to the end date. */
	public java.util.List<EmblemHistory> getLinesToInvoice(long customerID, java.util.Date endDate) throws ServerArchipelException;

	/** The emblems charged on the invoice keep their charge, amount and status and get the invoice. */
	public void setLinesToInvoiced(java.util.List<EmblemHistory> emblemHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException;

}
