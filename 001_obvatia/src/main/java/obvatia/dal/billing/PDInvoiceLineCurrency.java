package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineCurrency;

/**
 * The amounts of invoice lines in the other currencies of the invoice (INVOICELINECURRENCY, under
 * INVOICELINE_ID).
 */
@Repository
public class PDInvoiceLineCurrency extends BillingMappedPD<InvoiceLineCurrency> implements IPDInvoiceLineCurrency {

	public PDInvoiceLineCurrency() {
		super(InvoiceLineCurrency.class);
	}

	/**
	 * Callers may filter by invoiceLine_id in any letter case. It maps to INVOICELINE_ID, and
	 * every other property maps as in the superclass.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		return "invoiceLine_id".equalsIgnoreCase(property) ? "INVOICELINE_ID" : super.getDBColumnByProperty(property);
	}
}
