package obvatia.bl.invgen.line;

/**
 * The amounts calculated per product line of a customer (delivered, delivered as cost of goods,
 * to subtract...) that the line generators read from InvoiceLinePLPCAmounts.
 */
public enum InvoiceLineAmountsEnum
{
	/**
	 * Every constant starts at 0.0 in InvoiceLinePLPCAmounts.
	 */
	AMOUNTTOMINUS,
	DELIVEREDAMOUNT,
	DELIVEREDAMOUNTCOG,
	DELIVEREDAMOUNTBM6,
	REPLACEAMOUNTLOSS,
	AUTOREPLACEAMOUNT
}
