package obvatia.bl.invgen.comparator;

import java.util.Comparator;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.invgen.InvoiceEntities;

/**
 * Orders the lines of an invoice by the sequence of their invoice line type, then by code and
 * description, so that lines of one kind are printed together.
 */
public class ComparatorInvoiceLine implements Comparator<Object>
{
	private final ComparatorInvoiceLineSpecialCode bySequence;

	public ComparatorInvoiceLine(InvoiceEntities invoiceEntities)
	{
		// No special code, so no line is pushed to the end; ties fall to the code order, then the
		// description.
		bySequence = new ComparatorInvoiceLineSpecialCode(invoiceEntities.getInvoiceLineSequences(), null);
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// Anything other than an InvoiceLine throws ClassCastException.
		InvoiceLine a = (InvoiceLine) o1;
		InvoiceLine b = (InvoiceLine) o2;
		int c = bySequence.compare(a, b);
		if (c != 0)
			return c;
		// A missing description counts as empty and sorts before any other.
		String da = a.getDescription() == null ? "" : a.getDescription();
		String db = b.getDescription() == null ? "" : b.getDescription();
		return da.compareTo(db);
	}
}
