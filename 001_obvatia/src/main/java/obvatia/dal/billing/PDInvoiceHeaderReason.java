package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceHeaderReason;

/**
 * The credit reasons of the invoice headers (table INVOICEHEADERREASON, descriptions in INVOICEHEADERREASON_DESC).
 */
@Repository
public class PDInvoiceHeaderReason extends BillingMappedPD<InvoiceHeaderReason> implements IPDInvoiceHeaderReason {

	/**
	 * The table and columns come from the class mapping; this class adds no queries of its own.
	 */
	public PDInvoiceHeaderReason() {
		super(InvoiceHeaderReason.class);
	}
}
