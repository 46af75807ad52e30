package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Extra information of invoice lines (INVOICELINEEXTRAINFO): their total tax.
 */
@Repository
public class PDInvoiceLineExtraInfo extends BillingMappedPD<InvoiceLineExtraInfo> implements IPDInvoiceLineExtraInfo {

	public PDInvoiceLineExtraInfo() {
		super(InvoiceLineExtraInfo.class);
	}

	/** The extra information of the original invoice's lines goes to the credit invoice's lines of the same number (its tax negated when asked). */
	@Override
	public void copyLinesForCreditInvoice(long originalInvoiceHeaderID, long creditInvoiceHeaderID, boolean negate) throws ServerArchipelException {
		// Lines are paired by LINENUMBER alone, so each original line with extra information gives
		// one row per credit line of that number. If the credit invoice has no such line, nothing
		// is inserted. The tax is multiplied by -1 only when the bound flag equals 'Y'.
		execute("insert into INVOICELINEEXTRAINFO (INVOICELINEEXTRAINFO_ID, INVOICELINE_ID, TOTALTAX, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select SEQ_INVOICELINEEXTRAINFO.nextval, C.INVOICELINE_ID, decode(?, 'Y', -1, 1) * E.TOTALTAX, ?, current_timestamp"
				+ " from INVOICELINEEXTRAINFO E, INVOICELINE O, INVOICELINE C where E.INVOICELINE_ID = O.INVOICELINE_ID and O.INVOICEHEADER_ID = ?"
				+ " and C.INVOICEHEADER_ID = ? and C.LINENUMBER = O.LINENUMBER", negate, getSysUserID(), originalInvoiceHeaderID, creditInvoiceHeaderID);
	}

	@Override
	public double getTotalTax(long invoiceHeaderID) throws ServerArchipelException {
		// nvl makes an invoice without extra information return 0 instead of null.
		return queryDouble("select nvl(sum(E.TOTALTAX), 0) from INVOICELINEEXTRAINFO E, INVOICELINE IL where E.INVOICELINE_ID = IL.INVOICELINE_ID"
				+ " and IL.INVOICEHEADER_ID = ?", invoiceHeaderID);
	}

}
