/*
 * Holds one country record: a code, a description, a reference to its default Currency and a tax
 * flag. The ID constructor hands the key to PersistentObject, while the no-argument one leaves
 * these fields null or false.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Country.
 */
public class Country extends PersistentObject {

	private String code;
	/**
	 * Only a reference is stored here. Customer keeps its own currency fields, and nothing in this
	 * class copies this one into them.
	 */
	private Currency defaultCurrency;
	private String description;

	public Country() {
	}

	public Country(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Currency getDefaultCurrency() {
		return defaultCurrency;
	}

	public String getDescription() {
		return description;
	}

	public void setDefaultCurrency(Currency defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Whether tax is defined (calculated) for the country. */
	private boolean defineTax;

	public boolean isDefineTax() {
		return defineTax;
	}

	public void setDefineTax(boolean defineTax) {
		this.defineTax = defineTax;
	}
}
