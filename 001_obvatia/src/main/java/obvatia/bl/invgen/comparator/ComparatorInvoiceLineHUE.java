package obvatia.bl.invgen.comparator;

import java.util.Comparator;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.invgen.InvoiceEntities;

/**
 * The line order of the HUE invoices: by description (the product first), then by the sequence
 * of the invoice line type, so that all lines of one product stand together.
 */
public class ComparatorInvoiceLineHUE implements Comparator<Object>
{
	private final ComparatorInvoiceLineSpecialCode bySequence;

	public ComparatorInvoiceLineHUE(InvoiceEntities invoiceEntities)
	{
		// No special code: within one description, lines follow the type sequence, then the code.
		bySequence = new ComparatorInvoiceLineSpecialCode(invoiceEntities.getInvoiceLineSequences(), null);
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		InvoiceLine a = (InvoiceLine) o1;
		InvoiceLine b = (InvoiceLine) o2;
		// A missing description counts as empty, so such lines come first.
		String da = a.getDescription() == null ? "" : a.getDescription();
		String db = b.getDescription() == null ? "" : b.getDescription();
		int c = da.compareTo(db);
		return c != 0 ? c : bySequence.compare(a, b);
	}
}
