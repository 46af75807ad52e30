/*
 * Links a product to a distribution point with a count sequence and an on-site quantity, as a
 * plain Serializable bean.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A product of a distribution point's count list, as sent to the Linen Assistant.
 */
public class LAPLPDDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long distributionPointID;
	private long productID;
	/**
	 * A plain int. The bean does not sort its instances by it, so any ordering is up to the code
	 * that uses the value.
	 */
	private int countSequence;
	/**
	 * Defaults to 0, so an unset on-site quantity reads the same as an empty stock.
	 */
	private long onSiteQuantity;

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

	public int getCountSequence() {
		return countSequence;
	}

	public void setCountSequence(int countSequence) {
		this.countSequence = countSequence;
	}

	public long getOnSiteQuantity() {
		return onSiteQuantity;
	}

	public void setOnSiteQuantity(long onSiteQuantity) {
		this.onSiteQuantity = onSiteQuantity;
	}
}
