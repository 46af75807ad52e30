/*
 * Identifies a batch by consPointID, delivery date, finishing method, product and size. Each ID is
 * a long that reads 0 until it is set.
 */
package obvatia.dto.ors;

import java.sql.Date;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOCleanroomBatchDetails implements Serializable {

	/**
	 * Fixed at 1; any change breaks deserialization of forms written with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private long consPointID;
	/**
	 * A mutable java.sql.Date stored by reference, so the caller's later changes to the same
	 * object show through getDeliveryDate.
	 */
	private Date deliveryDate;
	private long finishingMethodID;
	private long productID;
	private long sizeID;

	public long getConsPointID() {
		return consPointID;
	}

	public void setConsPointID(long consPointID) {
		this.consPointID = consPointID;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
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
