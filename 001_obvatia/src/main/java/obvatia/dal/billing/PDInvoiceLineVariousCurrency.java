package obvatia.dal.billing;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineVariousCurrency;
import obvatia.exceptions.ServerArchipelException;

/**
 * The amounts of various invoice lines in the other currencies of the invoice
 * (INVOICELINEVARIOUSCURRENCY, under INVOICELINE_ID).
 */
@Repository
public class PDInvoiceLineVariousCurrency extends BillingMappedPD<InvoiceLineVariousCurrency> implements IPDInvoiceLineVariousCurrency {

	public PDInvoiceLineVariousCurrency() {
		super(InvoiceLineVariousCurrency.class);
	}

	/**
	 * Every row stored under the invoice line's INVOICELINE_ID.
	 */
	@Override
	public ArrayList loadAll(long invoiceLineID) throws ServerArchipelException {
		return loadWhere("INVOICELINE_ID", invoiceLineID);
	}
}
