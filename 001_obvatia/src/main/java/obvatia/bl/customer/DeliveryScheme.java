/*
 * Persisted, described delivery scheme with a code, a frequency and an offset week. It also holds
 * flags for being the default and for an active customer delivery scheme.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Delivery scheme.
 */
public class DeliveryScheme extends PersistentObjectDesc {

	private String code;
	private boolean customerDeliverySchemeActive;
	private boolean defaultValue;
	private int frequency;
	private int offsetWeek;

	public DeliveryScheme(long id) {
		super(id);
	}

	public DeliveryScheme() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomerDeliverySchemeActive(boolean customerDeliverySchemeActive) {
		this.customerDeliverySchemeActive = customerDeliverySchemeActive;
	}

	/**
	 * Setter for defaultValue; default is a reserved word in Java, so neither the field nor the
	 * setter can use it bare.
	 */
	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getOffsetWeek() {
		return offsetWeek;
	}

	public void setOffsetWeek(int offsetWeek) {
		this.offsetWeek = offsetWeek;
	}
}
