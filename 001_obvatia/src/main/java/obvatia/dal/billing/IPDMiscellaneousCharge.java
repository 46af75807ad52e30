/*
 * Extends the generic MiscellaneousCharge delegate with queries for lines not yet invoiced and
 * with updates that tie lines to an invoice header.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for the MiscellaneousCharge records.
 */
public interface IPDMiscellaneousCharge extends IPersistenceDelegate<MiscellaneousCharge> {

	/**
	 * This overload takes only an end date; the next one also takes a start date.
	 */
	ArrayList getNotInvoicedLines(long customerID, int status, long invoiceBU, Date endDate) throws ServerArchipelException;

	ArrayList getNotInvoicedLines(long customerID, int status, long invoiceBU, Date startDate, Date endDate) throws ServerArchipelException;

	/**
	 * Takes a raw List of lines and the header, whereas setCancelledLinesToInvoiced takes the
	 * header alone.
	 */
	void setLinesToInvoiced(List lines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	void setCancelledLinesToInvoiced(InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
