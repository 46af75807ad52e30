package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Finalizes generated invoices: each gets its definitive number from its business unit's
 * sequence and the invoice date, and is marked finalized by the current user.
 */
@Service
@Scope("prototype")
public class InvoiceFinalization extends GenericService {

	/**
	 * Data access for invoice headers; every load and update in finalizeInvoices goes through it.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;

	/**
	 * @param invoiceIDs the IDs (Long) of the invoices to finalize
	 * @param invoiceDate the invoice date given to them; null keeps their own
	 * @return the finalized invoices
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRED, doCommit = true)
	public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL, ArrayList invoiceIDs, int minCustomerNumber, int maxCustomerNumber,
			int minInvoiceNumber, int maxInvoiceNumber, Date invoiceDate, boolean finalizeTestInvoices, boolean updateFinalizationInfo)
			throws ServerArchipelException {
		// Holds only the invoices that passed both filters, in the order of invoiceIDs.
		ArrayList<InvoiceHeader> finalized = new ArrayList<>();
		// Each element must be a Number; any other type throws ClassCastException and a null
		// element throws NullPointerException.
		for (Object o : invoiceIDs) {
			InvoiceHeader ih = new InvoiceHeader(((Number) o).longValue());
			pdInvoiceHeader.load(ih);
			// An invoice without a customer counts as customer number 0, so any minimum of 1 or
			// more skips it.
			long customerNumber = ih.getCustomer() != null ? ih.getCustomer().getNumber() : 0;
			// A negative bound means no bound on that side; && binds tighter than ||. With min 100
			// and max -1, customers 100 and up are kept.
			if (minCustomerNumber >= 0 && customerNumber < minCustomerNumber || maxCustomerNumber >= 0 && customerNumber > maxCustomerNumber) {
				continue;
			}
			// This is checked before a number is drawn, so an unnumbered invoice (0) is skipped by
			// any minimum of 1 or more.
			if (minInvoiceNumber >= 0 && ih.getInvoiceNumber() < minInvoiceNumber || maxInvoiceNumber >= 0 && ih.getInvoiceNumber() > maxInvoiceNumber) {
				continue;
			}
			// The date is set before the number is drawn, so the number follows the date given
			// rather than the stored one.
			if (invoiceDate != null) {
				ih.setInvoiceDate(new java.sql.Date(invoiceDate.getTime()));
			}
			if (ih.getInvoiceNumber() <= 0) {
				// draws the next number of the business unit's sequence and stores it
				pdInvoiceHeader.updateInvoiceNumber(ih);
			}
			// Runs for every kept invoice, whether or not it was just numbered.
			pdInvoiceHeader.updateInvoiceForFinalizeInvoices(ih);
			if (updateFinalizationInfo) {
				pdInvoiceHeader.updateFinalizationSystemUserAndTimestamp(ih);
			}
			finalized.add(ih);
			// The progress listener is optional.
			if (proxyPL != null) {
				proxyPL.setMessage("Invoice " + ih.getInvoiceNumber() + " finalized");
			}
		}
		return finalized;
	}
}
