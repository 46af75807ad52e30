package obvatia.bl.invgen.line;

/**
 * Base of the line generators that make their lines per product line of the customer
 * for rent, with the prices of the product lines.
 */
public abstract class AbstractInvoiceLineRentGenerator extends AbstractInvoiceLineGenerator_PLPCbased {

	protected AbstractInvoiceLineRentGenerator(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}
}
