/*
 * Holds a general price for one special charge, adding the SpecialCharge reference to what
 * GenericSpecialChargePrice provides.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.billing.SpecialCharge;

/**
 * General special charge price.
 */
public class GeneralSpecialChargePrice extends GenericSpecialChargePrice {

	/**
	 * Null until setSpecialCharge is called.
	 */
	private SpecialCharge specialCharge;

	public GeneralSpecialChargePrice() {
	}

	public GeneralSpecialChargePrice(long id) {
		super(id);
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
