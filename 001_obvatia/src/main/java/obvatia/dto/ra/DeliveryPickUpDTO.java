/*
 * Gives one planned line of a stop: the product, its size and how many, as numeric ids and a
 * count.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A planned delivery or pick-up line of a stop, as sent to the Route Assistant.
 */
public class DeliveryPickUpDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long stopID;
	private long productID;
	private long sizeID;
	/**
	 * A long with no check, so zero or negative counts are kept as given.
	 */
	private long quantity;

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}
}
