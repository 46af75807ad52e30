/*
 * Serializable holder for one combination of delivery date, distribution point, finishing method,
 * product and size, all given as IDs except the date; it has plain getters and setters and no
 * logic.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;

/**
 * Parameters and results of one packing-note generation step.
 */
public class DTODistributionPointProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date deliveryDate;
	/**
	 * The IDs are primitive longs, so an unset one reads as 0 rather than null.
	 */
	private long distributionPointID;
	private long finshingMethodID;
	private long productID;
	private long sizeID;

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public long getFinshingMethodID() {
		return finshingMethodID;
	}

	public void setFinshingMethodID(long finshingMethodID) {
		this.finshingMethodID = finshingMethodID;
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

}
