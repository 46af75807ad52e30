package obvatia.bl.invgen.comparator;

import obvatia.bl.billing.InvoiceLine;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the lines of an invoice by the plant's sequence of their invoice line type; within a
 * type, lines of the special charge with the given code come last (it is charged over the other
 * lines), the others keep the order of their code.
 */
public class ComparatorInvoiceLineSpecialCode implements Comparator<InvoiceLine>
{
	private final Map<Integer, Integer> invoiceLineSequences;
	private final String specialChargeCode;

	/**
	 * @param invoiceLineSequences the sequence of each invoice line type, keyed by type
	 * @param specialChargeCode the code of the special charge applied to the other lines
	 */
	public ComparatorInvoiceLineSpecialCode(Map<Integer, Integer> invoiceLineSequences, String specialChargeCode)
	{
		// The map is held by reference; later changes to it alter the order.
		this.invoiceLineSequences = invoiceLineSequences;
		this.specialChargeCode = specialChargeCode;
	}

	private int sequence(InvoiceLine line)
	{
		// Lines without a type, with no map, or with a type missing from the map sort after every
		// mapped type.
		if (line.getInvoiceLineType() == null || invoiceLineSequences == null)
			return Integer.MAX_VALUE;
		Integer seq = invoiceLineSequences.get(line.getInvoiceLineType().getType());
		return seq == null ? Integer.MAX_VALUE : seq;
	}

	private boolean isSpecialCode(InvoiceLine line)
	{
		// A null or empty special code matches no line. Boolean.compare puts false before true, so
		// the special line comes last.
		return specialChargeCode != null && !specialChargeCode.isEmpty() && specialChargeCode.equals(line.getCode());
	}

	@Override
	public int compare(InvoiceLine a, InvoiceLine b)
	{
		int c = Integer.compare(sequence(a), sequence(b));
		if (c != 0)
			return c;
		c = Boolean.compare(isSpecialCode(a), isSpecialCode(b));
		if (c != 0)
			return c;
		// A missing code counts as empty and sorts first.
		String codeA = a.getCode() == null ? "" : a.getCode();
		String codeB = b.getCode() == null ? "" : b.getCode();
		return codeA.compareTo(codeB);
	}
}
