package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Invoice appendixes (INVOICEAPPENDIX) and the checks of what an invoice's appendix holds.
 */
@Repository
public class PDInvoiceAppendix extends BillingMappedPD<InvoiceAppendix> implements IPDInvoiceAppendix {

	/** The invoice's lines charged for garments of wearers. */
	private static final String GARMENT_LINES = " from INVOICELINE IL, INVOICELINEPRODUCT ILP where ILP.INVOICELINE_ID = IL.INVOICELINE_ID"
			+ " and IL.INVOICEHEADER_ID = ? and ILP.WEAREREMPLOYMENT_ID is not null";


	public PDInvoiceAppendix() {
		super(InvoiceAppendix.class);
	}

	/** Whether the invoice has garment charges for its appendix. */
	@Override
	public boolean checkAppendixGarmentCharges(long invoiceHeaderID) throws ServerArchipelException {
		// True as soon as one line of the invoice carries a wearer employment; the filter is
		// shared with the list form, so the count and the listed rows always agree.
		return queryLong("select count(*)" + GARMENT_LINES, invoiceHeaderID) > 0;
	}

	/** The garment charges of the invoice's appendix: code, description, quantity and amount per line. */
	@Override
	public ArrayList checkAppendixGarmentCharges(long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		// Same filter as the count, ordered by line number; each row holds code, description,
		// billed quantity and amount, in that column order.
		return new ArrayList<>(SqlRows.rows("select IL.CODE, IL.DESCRIPTION, IL.BILLEDQTY, IL.AMOUNT" + GARMENT_LINES + " order by IL.LINENUMBER", invoiceHeaderID));
	}

	@Override
	public boolean checkAppendixInvoiceAdditions(long invoiceHeaderID) throws ServerArchipelException {
		return queryLong("select count(*) from INVOICELINEADDITION where INVOICEHEADER_ID = ?", invoiceHeaderID) > 0;
	}

	@Override
	public boolean checkAppendixInvoiceAdditionsBNL(long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		// True for either kind of content. The garment count runs only when the invoice has no
		// additions, because || stops at the first true.
		return checkAppendixInvoiceAdditions(invoiceHeaderID) || checkAppendixGarmentCharges(invoiceHeaderID);
	}

	/** Whether the customer's wearers have garments to return. */
	@Override
	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invoiceHeaderID) throws ServerArchipelException {
		// The customer comes from the invoice header, not from the customer number. Only inventory
		// lines with more items in circulation than their maximum count; equal counts do not.
		return queryLong("select count(*) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W, INVOICEHEADER IH where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ " and W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = IH.CUSTOMER_ID and IH.INVOICEHEADER_ID = ? and WI.CIRCINVENTORY > WI.MAXINVENTORY", invoiceHeaderID) > 0;
	}

}
