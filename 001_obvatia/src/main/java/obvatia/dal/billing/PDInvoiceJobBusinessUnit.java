package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceJobBusinessUnit;

/**
 * The business units of the invoice jobs with the e-mail address they are sent to (table INVOICEJOBBUSINESSUNIT).
 */
@Repository
public class PDInvoiceJobBusinessUnit extends BillingMappedPD<InvoiceJobBusinessUnit> implements IPDInvoiceJobBusinessUnit {

	public PDInvoiceJobBusinessUnit() {
		super(InvoiceJobBusinessUnit.class);
	}
}
