/*
 * Carries one counted quantity of a product at a distribution point for a customer. Every value is
 * a primitive long, exposed through plain accessors.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A count of a product at a distribution point on the Linen Assistant.
 */
public class LACountTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long distributionPointID;
	private long productID;
	/**
	 * A primitive long has no unset state, so a quantity that was never set reads as 0, the same
	 * as a count of zero.
	 */
	private long quantity;
	/**
	 * The count time is kept as a long number, not as a date object. Its unit and epoch are fixed
	 * by the code that fills it.
	 */
	private long countTimestamp;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getCountTimestamp() {
		return countTimestamp;
	}

	public void setCountTimestamp(long countTimestamp) {
		this.countTimestamp = countTimestamp;
	}
}
