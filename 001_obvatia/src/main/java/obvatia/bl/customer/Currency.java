/*
 * Holds one currency record: a code, an exchange rate, an int rounding method code and two decimal
 * counts, one general and one for invoice amounts. It only stores values and does no conversion or
 * rounding itself.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Currency.
 */
public class Currency extends PersistentObject {

	private String code;
	/**
	 * Kept apart from invoiceAmountDecimals, so setting one leaves the other unchanged. Neither
	 * setter rejects a negative count.
	 */
	private int decimals;
	private double exchangeRate;
	private int invoiceAmountDecimals;
	private int roundingMethod;

	public Currency(long id) {
		super(id);
	}

	public Currency() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public int getInvoiceAmountDecimals() {
		return invoiceAmountDecimals;
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}

	public int getRoundingMethod() {
		return roundingMethod;
	}

	public void setRoundingMethod(int roundingMethod) {
		this.roundingMethod = roundingMethod;
	}
}
