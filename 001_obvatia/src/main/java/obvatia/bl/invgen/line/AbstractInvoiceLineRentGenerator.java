package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the line generators that make their lines per product line of the customer
 * for rent, with the prices of the product lines.
 */
public abstract class AbstractInvoiceLineRentGenerator extends AbstractInvoiceLineGenerator_PLPCbased {

	protected AbstractInvoiceLineRentGenerator(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	/** The rent figures of the customer's invoice (status quo, corrections...). */
	protected InvoiceLineRentInvoiceEntities iLR_InvoiceEntities;
	protected InvoiceLineRentUtilityBean iLR_UtilityBean;

	/** Rent of this kind is billed on periodical invoices only: a direct invoice gets no line of it. */
	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		custInvGen.write_debugMessage(3, getClassName() + ": billed on the periodical invoice, product line " + plpc.getID());
	}
}
