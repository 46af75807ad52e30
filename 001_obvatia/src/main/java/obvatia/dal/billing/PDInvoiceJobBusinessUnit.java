package obvatia.dal.billing;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The business units of the invoice jobs (INVOICEJOB_ID) with the e-mail address they are sent to (table INVOICEJOBBUSINESSUNIT).
 */
@Repository
public class PDInvoiceJobBusinessUnit extends BillingMappedPD<InvoiceJobBusinessUnit> implements IPDInvoiceJobBusinessUnit {

	public PDInvoiceJobBusinessUnit() {
		super(InvoiceJobBusinessUnit.class);
	}

	/** The business units of the jobs, each read with its plant. */
	@Override
	public ArrayList<InvoiceJobBusinessUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Each business unit then costs one further load.
		ArrayList<InvoiceJobBusinessUnit> al = super.getCollection(sc);
		for (InvoiceJobBusinessUnit ijbu : al) {
			if (ijbu.getBusinessUnit() != null) {
				genericLoadInfo(ijbu.getBusinessUnit());
			}
		}
		return al;
	}

	/** The job the business unit belongs to is kept in INVOICEJOB_ID. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Every other property goes to the mapped column lookup.
		return "invoiceJob".equals(property) ? "INVOICEJOB_ID" : super.getDBColumnByProperty(property);
	}
}
