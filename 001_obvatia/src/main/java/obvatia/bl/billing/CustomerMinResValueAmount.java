package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object CustomerMinResValueAmount.
 */
public class CustomerMinResValueAmount extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
