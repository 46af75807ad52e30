/*
 * Persistent record of a miscellaneous line's amounts in one currency: price, over-amount and VAT
 * amount, together with the currency itself and an int invoice-currency type code. Its fields are
 * plain stored values; nothing here converts between currencies or checks that the amounts agree.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/**
 * Business object InvoiceLineVariousCurrency.
 */
public class InvoiceLineVariousCurrency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public InvoiceLineVariousCurrency() {
	}

	public InvoiceLineVariousCurrency(long id) {
		setID(id);
	}

	private double overAmount;
	private double price;
	private double vatAmount;
	private Currency currency;
	/**
	 * Plain int code whose values are not defined in this class; it is 0 until set.
	 */
	private int invoiceCurrencyType;

	public double getOverAmount() {
		return overAmount;
	}

	public void setOverAmount(double overAmount) {
		this.overAmount = overAmount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getVatAmount() {
		return vatAmount;
	}

	public void setVatAmount(double vatAmount) {
		this.vatAmount = vatAmount;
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
}
