package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Timestamp;
import obvatia.bl.customer.Currency;

/**
 * Business object InvoiceHeaderCurrency.
 */
public class InvoiceHeaderCurrency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public InvoiceHeaderCurrency() {
	}

	public InvoiceHeaderCurrency(long id) {
		setID(id);
	}

	private double exchangeRate;
	private Currency currency;
	private Timestamp exchangeRateDate;
	private int invoiceCurrencyType;
	private Amount payThisAmount;
	private Amount preBillAmount;
	private double totalAmountExclVAT;
	private Amount underUseAmount;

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

	public Timestamp getExchangeRateDate() {
		return exchangeRateDate;
	}

	public void setExchangeRateDate(Timestamp exchangeRateDate) {
		this.exchangeRateDate = exchangeRateDate;
	}

	public int getInvoiceCurrencyType() {
		return invoiceCurrencyType;
	}

	public void setInvoiceCurrencyType(int invoiceCurrencyType) {
		this.invoiceCurrencyType = invoiceCurrencyType;
	}

	public Amount getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(Amount payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public Amount getPreBillAmount() {
		return preBillAmount;
	}

	public void setPreBillAmount(Amount preBillAmount) {
		this.preBillAmount = preBillAmount;
	}

	public double getTotalAmountExclVAT() {
		return totalAmountExclVAT;
	}

	public void setTotalAmountExclVAT(double totalAmountExclVAT) {
		this.totalAmountExclVAT = totalAmountExclVAT;
	}

	public Amount getUnderUseAmount() {
		return underUseAmount;
	}

	public void setUnderUseAmount(Amount underUseAmount) {
		this.underUseAmount = underUseAmount;
	}

	private double roundingAmount;

	public double getRoundingAmount() {
		return roundingAmount;
	}

	public void setRoundingAmount(double roundingAmount) {
		this.roundingAmount = roundingAmount;
	}
}
