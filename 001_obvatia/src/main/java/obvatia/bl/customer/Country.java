package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Country.
 */
public class Country extends PersistentObject {

	private String code;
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
}
