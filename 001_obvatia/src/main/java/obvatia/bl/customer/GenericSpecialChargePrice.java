/*
 * A generic price for special charges that holds a percentage with a minimum and a maximum amount.
 * All three are doubles that start at 0.0, and the class gives read access only.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.InvoiceLineVarious;

/**
 * Generic special charge price.
 */
public class GenericSpecialChargePrice extends GenericPrice {

	private double maximumAmount;
	private double minimumAmount;
	private double percentage;

	public GenericSpecialChargePrice() {
	}

	public GenericSpecialChargePrice(long id) {
		super(id);
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public double getPercentage() {
		return percentage;
	}
}
