package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * A confirmation by the supplier of a purchase order line: the quantity confirmed; who recorded it
 * and when are the row's update info.
 */
public class DTOPOLineConfimation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long purchaseOrderLineID;
	/**
	 * A plain int, so an unset confirmation and a confirmed zero both read 0.
	 */
	private int quantityConfirmed;

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		this.purchaseOrderLineID = purchaseOrderLineID;
	}

	public int getQuantityConfirmed() {
		return quantityConfirmed;
	}

	public void setQuantityConfirmed(int quantityConfirmed) {
		this.quantityConfirmed = quantityConfirmed;
	}
}
