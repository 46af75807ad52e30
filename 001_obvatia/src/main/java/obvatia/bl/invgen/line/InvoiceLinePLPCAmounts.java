package obvatia.bl.invgen.line;

import obvatia.bl.product.SizeDefinition;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The amounts calculated for one product line of a customer from its delivery notes: the totals
 * per kind (delivered, delivered as cost of goods, to subtract, to replace...) and the delivered
 * amounts per size.
 */
public class InvoiceLinePLPCAmounts
{
	/**
	 * The maps are final and returned live; callers fill them in place.
	 */
	private final Map<InvoiceLineAmountsEnum, Double> calculatedAmountsPerPLPC = new EnumMap<InvoiceLineAmountsEnum, Double>(
			InvoiceLineAmountsEnum.class);
	private final Map<SizeDefinition, Double> deliveredAmtPerSize = new HashMap<SizeDefinition, Double>();
	/**
	 * Per-size lookups rely on how SizeDefinition implements equals and hashCode.
	 */
	private final Map<SizeDefinition, Double> deliveredAmtCOGPerSize = new HashMap<SizeDefinition, Double>();

	public InvoiceLinePLPCAmounts()
	{
		// Every kind starts at 0.0, so a lookup by kind never returns null and amounts can be
		// added without a check.
		for (InvoiceLineAmountsEnum kind : InvoiceLineAmountsEnum.values())
			calculatedAmountsPerPLPC.put(kind, 0.0);
	}

	public Map<InvoiceLineAmountsEnum, Double> getCalculatedAmountsPerPLPC()
	{
		return calculatedAmountsPerPLPC;
	}

	public Map<SizeDefinition, Double> getDeliveredAmtPerSize()
	{
		return deliveredAmtPerSize;
	}

	public Map<SizeDefinition, Double> getDeliveredAmtCOGPerSize()
	{
		return deliveredAmtCOGPerSize;
	}
}
