package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.exceptions.ServerArchipelException;

/**
 * Gives the label layout price helper of an invoice, with the customer's code and name label
 * layout prices read.
 */
public final class InvoiceLineEmblemSubtypeLinePriceHelperFactory {

	private InvoiceLineEmblemSubtypeLinePriceHelperFactory() {
	}

	public static InvoiceLineEmblemSubtypeLinePriceHelper getHelper(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// The prices are read before the helper is returned, so callers always receive a helper
		// that is already filled.
		InvoiceLineEmblemSubtypeLinePriceHelper helper = Main.getBean(InvoiceLineEmblemSubtypeLinePriceHelper.class);
		helper.computePricesFromDatabase(custInvGen, invoiceHeader);
		return helper;
	}
}
