/*
 * Holds two customer-wide switches: whether non-garment charges include loss charges and whether
 * they include residual values. Both are only read here.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer general.
 */
public class CustomerGeneral extends PersistentObject {

	private boolean nonGarmentChargeLossCharge;
	private boolean nonGarmentChargeResidualValue;

	public CustomerGeneral() {
	}

	public CustomerGeneral(long id) {
		super(id);
	}

	public boolean isNonGarmentChargeLossCharge() {
		return nonGarmentChargeLossCharge;
	}

	public boolean isNonGarmentChargeResidualValue() {
		return nonGarmentChargeResidualValue;
	}
}
