package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.SQLease;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for SQLease rows.
 */
public interface IPDSQLease extends IPersistenceDelegate<SQLease> {

	/** The customer's lease rows of the status quos up to the date not yet invoiced (direct invoices). */
	ArrayList<SQLease> getLinesToInvoice(long customerID, long invoiceBusinessUnitID, Date endDate) throws ServerArchipelException;

	/**
	 * One InvoiceHeader per call covers every line in the list, so lines meant for different
	 * invoices need separate calls.
	 */
	void setLinesToInvoiced(List<SQLease> lines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

}
