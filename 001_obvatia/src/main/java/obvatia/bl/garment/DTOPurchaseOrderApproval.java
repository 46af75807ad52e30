package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * An approval (or rejection) of a purchase order, with its remark; who gave it and when are the
 * row's update info.
 */
public class DTOPurchaseOrderApproval extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long purchaseOrderHeaderID;
	/**
	 * False both for a rejection and for a bean not yet filled in; the two cannot be told apart
	 * here.
	 */
	private boolean approved;
	/**
	 * Null until set.
	 */
	private String remark;

	public long getPurchaseOrderHeaderID() {
		return purchaseOrderHeaderID;
	}

	public void setPurchaseOrderHeaderID(long purchaseOrderHeaderID) {
		this.purchaseOrderHeaderID = purchaseOrderHeaderID;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
