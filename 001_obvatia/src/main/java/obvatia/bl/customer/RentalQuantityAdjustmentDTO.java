package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Rental quantity adjustment d t o.
 */
public class RentalQuantityAdjustmentDTO implements Serializable {

	/**
	 * Changing this value stops instances serialized under the old value from being read back.
	 */
	private static final long serialVersionUID = 1L;

	/** The unique key of an adjustment: distribution point line, date and reason. */
	private long productListPerDistribPointID;
	/**
	 * Only the date part is meant here, as java.sql.Date carries no time of day for the key.
	 */
	private java.sql.Date adjustmentDate;
	private long reasonCodeID;

	public long getProductListPerDistribPointID() {
		return productListPerDistribPointID;
	}

	public void setProductListPerDistribPointID(long productListPerDistribPointID) {
		this.productListPerDistribPointID = productListPerDistribPointID;
	}

	public java.sql.Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public void setAdjustmentDate(java.sql.Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}

	public long getReasonCodeID() {
		return reasonCodeID;
	}

	public void setReasonCodeID(long reasonCodeID) {
		this.reasonCodeID = reasonCodeID;
	}
}
