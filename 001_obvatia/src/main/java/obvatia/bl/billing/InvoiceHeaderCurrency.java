/*
 * Keeps the per-currency amounts of an invoice header, linked back to its InvoiceHeader, together
 * with the currency, the exchange rate and the rate's date. Apart from plain accessors,
 * roundEUAmounts rounds payThisAmount to a coin step and records the difference in roundingAmount,
 * so payThisAmount must be set before that call.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Timestamp;
import obvatia.bl.customer.Currency;

/**
 * Business object InvoiceHeaderCurrency.
 */
public class InvoiceHeaderCurrency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument constructor leaves every amount at 0.0 and every reference null.
	 */
	public InvoiceHeaderCurrency() {
	}

	public InvoiceHeaderCurrency(long id) {
		setID(id);
	}

	private double exchangeRate;
	private Currency currency;
	private java.sql.Date exchangeRateDate;
	private int invoiceCurrencyType;
	private double payThisAmount;
	private double preBillAmount;
	private double totalAmountExclVAT;
	private double underUseAmount;

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public java.sql.Date getExchangeRateDate() {
		return exchangeRateDate;
	}

	public void setExchangeRateDate(java.sql.Date exchangeRateDate) {
		this.exchangeRateDate = exchangeRateDate;
	}

	public int getInvoiceCurrencyType() {
		return invoiceCurrencyType;
	}

	public void setInvoiceCurrencyType(int invoiceCurrencyType) {
		this.invoiceCurrencyType = invoiceCurrencyType;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public double getPreBillAmount() {
		return preBillAmount;
	}

	public void setPreBillAmount(double preBillAmount) {
		this.preBillAmount = preBillAmount;
	}

	public double getTotalAmountExclVAT() {
		return totalAmountExclVAT;
	}

	public void setTotalAmountExclVAT(double totalAmountExclVAT) {
		this.totalAmountExclVAT = totalAmountExclVAT;
	}

	public double getUnderUseAmount() {
		return underUseAmount;
	}

	public void setUnderUseAmount(double underUseAmount) {
		this.underUseAmount = underUseAmount;
	}

	private double roundingAmount;

	public double getRoundingAmount() {
		return roundingAmount;
	}

	public void setRoundingAmount(double roundingAmount) {
		this.roundingAmount = roundingAmount;
	}

	private InvoiceHeader invoiceHeader;

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	/** Rounds the amount to pay in the invoice currency like {@link InvoiceHeader#roundEUAmounts(int)}. */
	public void roundEUAmounts(int roundingMethod) {
		// Methods 1, 2 and 3 give steps of 0.05, 0.10 and 1; any other value gives a step of 0 and
		// returns early, leaving both payThisAmount and roundingAmount as they were.
		double step = roundingMethod == 1 ? 0.05 : roundingMethod == 2 ? 0.10 : roundingMethod == 3 ? 1 : 0;
		if (step == 0) {
			return;
		}
		// Rounds to the nearest multiple of the step, then to cents to drop binary noise: with
		// step 0.05, 12.34 gives 246.8, rounded to 247, times 0.05 is 12.35.
		double rounded = Math.round(Math.round(payThisAmount / step) * step * 100) / 100.0;
		// The signed adjustment, also cut to cents, is computed before payThisAmount is
		// overwritten: 12.35 minus 12.34 gives 0.01, while step 1 on 12.34 gives 12.00 and -0.34.
		roundingAmount = Math.round((rounded - payThisAmount) * 100) / 100.0;
		payThisAmount = rounded;
	}
}
