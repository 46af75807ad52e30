package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineTax;
import obvatia.exceptions.ServerArchipelException;

/**
 * The taxes of invoice lines (INVOICELINETAX, under INVOICELINE_ID): amount and percentage.
 */
@Repository
public class PDInvoiceLineTax extends BillingMappedPD<InvoiceLineTax> implements IPDInvoiceLineTax {

	/**
	 * This is the shared head of both copies. The amount is always negated and the percentage
	 * kept. Callers append how original line O pairs with credit line C, and their parameters
	 * follow the system user.
	 */
	private static final String COPY = "insert into INVOICELINETAX (INVOICELINETAX_ID, INVOICELINE_ID, AMOUNT, PERCENTAGE, SYSTEMUSER_ID, TIMESTAMP)"
			+ " select SEQ_INVOICELINETAX.nextval, C.INVOICELINE_ID, -T.AMOUNT, T.PERCENTAGE, ?, current_timestamp"
			+ " from INVOICELINETAX T, INVOICELINE O, INVOICELINE C where T.INVOICELINE_ID = O.INVOICELINE_ID";

	public PDInvoiceLineTax() {
		super(InvoiceLineTax.class);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		return "invoiceLine_id".equalsIgnoreCase(property) ? "INVOICELINE_ID" : super.getDBColumnByProperty(property);
	}

	/** The taxes of the original invoice's lines go negated to the credit invoice's lines of the same type and number. */
	@Override
	public void copyLinesForCreditInvoice(long originalInvoiceHeaderID, long creditInvoiceHeaderID) throws ServerArchipelException {
		// Pairs lines by type and line number. A credit line without a matching original line gets
		// no taxes.
		execute(COPY + " and O.INVOICEHEADER_ID = ? and C.INVOICEHEADER_ID = ? and C.INVOICELINETYPE_ID = O.INVOICELINETYPE_ID and C.LINENUMBER = O.LINENUMBER",
				getSysUserID(), originalInvoiceHeaderID, creditInvoiceHeaderID);
	}

	/** The taxes of the original special-charge line go negated to its credit line. */
	@Override
	public void copyLinesForCreditInvoiceSpecialChargeLine(long originalInvoiceLineID, long creditInvoiceLineID) throws ServerArchipelException {
		// Pairs exactly one original line with one credit line by ID.
		execute(COPY + " and O.INVOICELINE_ID = ? and C.INVOICELINE_ID = ?", getSysUserID(), originalInvoiceLineID, creditInvoiceLineID);
	}
}
