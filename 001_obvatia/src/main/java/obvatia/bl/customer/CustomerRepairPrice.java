/*
 * A GenericRepairPrice with an added price per minute, kept as a double and readable and settable.
 */
package obvatia.bl.customer;

import java.util.Date;

/**
 * Customer repair price.
 */
public class CustomerRepairPrice extends GenericRepairPrice {

	private double pricePerMinute;

	public CustomerRepairPrice() {
	}

	public CustomerRepairPrice(long id) {
		super(id);
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}
}
