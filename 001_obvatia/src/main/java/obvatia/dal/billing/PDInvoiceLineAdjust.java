package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineAdjust;

/**
 * The adjustments of the invoice lines (table INVOICELINEADJUST): quantity, reason and period.
 */
@Repository
public class PDInvoiceLineAdjust extends BillingMappedPD<InvoiceLineAdjust> implements IPDInvoiceLineAdjust {

	/**
	 * Maps InvoiceLineAdjust through the billing-mapped superclass and adds no queries of its own.
	 */
	public PDInvoiceLineAdjust() {
		super(InvoiceLineAdjust.class);
	}
}
