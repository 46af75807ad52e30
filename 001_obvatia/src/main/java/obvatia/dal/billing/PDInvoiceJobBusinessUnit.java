package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceJobBusinessUnit;

/**
 * The business units of the invoice jobs (INVOICEJOB_ID) with the e-mail address they are sent to (table INVOICEJOBBUSINESSUNIT).
 */
@Repository
public class PDInvoiceJobBusinessUnit extends BillingMappedPD<InvoiceJobBusinessUnit> implements IPDInvoiceJobBusinessUnit {

	public PDInvoiceJobBusinessUnit() {
		super(InvoiceJobBusinessUnit.class);
	}

	/** The job the business unit belongs to is kept in INVOICEJOB_ID. */
	@Override
	public String getDBColumnByProperty(String property) {
		return "invoiceJob".equals(property) ? "INVOICEJOB_ID" : super.getDBColumnByProperty(property);
	}
}
