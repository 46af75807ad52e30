/*
 * Carries an invoice line's amount, price and repair price per minute in one currency, with an int
 * currency type for which no constants are defined here.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/**
 * Business object InvoiceLineCurrency.
 */
public class InvoiceLineCurrency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public InvoiceLineCurrency() {
	}

	public InvoiceLineCurrency(long id) {
		setID(id);
	}

	private double amount;
	private double price;
	private Currency currency;
	private int invoiceCurrencyType;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getInvoiceCurrencyType() {
		return invoiceCurrencyType;
	}

	public void setInvoiceCurrencyType(int invoiceCurrencyType) {
		this.invoiceCurrencyType = invoiceCurrencyType;
	}

	/**
	 * Kept apart from InvoiceLine.repairPricePerMinute; setting one does not change the other, so
	 * each currency record holds its own value.
	 */
	private double repairPricePerMinute;

	public double getRepairPricePerMinute() {
		return repairPricePerMinute;
	}

	public void setRepairPricePerMinute(double repairPricePerMinute) {
		this.repairPricePerMinute = repairPricePerMinute;
	}
}
