package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * The amounts of invoices in their other currencies (INVOICEHEADERCURRENCY).
 */
@Repository
public class PDInvoiceHeaderCurrency extends BillingMappedPD<InvoiceHeaderCurrency> implements IPDInvoiceHeaderCurrency {

	public PDInvoiceHeaderCurrency() {
		super(InvoiceHeaderCurrency.class);
	}

	/** The invoice's amounts in its other currencies. */
	@Override
	public ArrayList loadAll(long invoiceHeaderID) throws ServerArchipelException {
		// Rows of the one invoice, in ID order.
		return query(getSelect() + " where INVOICEHEADER_ID = ? order by INVOICEHEADERCURRENCY_ID", invoiceHeaderID);
	}

}
