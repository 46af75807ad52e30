/*
 * Describes a purchase order line received at a location, in a serializable bean. It has no
 * setters, so the order number, line id and received quantity stay as the constructor set them.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOPurchaseOrderInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A purchase order line received at a location, with the quantity received there. */
	private long purchaseOrderNumber;
	private long purchaseOrderLineID;
	private int quantityReceived;

	/**
	 * The arguments come in the order order number, line id, quantity. The two longs are easy to
	 * swap, because the compiler cannot tell them apart.
	 */
	public DTOPurchaseOrderInformation(long purchaseOrderNumber, long purchaseOrderLineID, int quantityReceived) {
		this.purchaseOrderNumber = purchaseOrderNumber;
		this.purchaseOrderLineID = purchaseOrderLineID;
		this.quantityReceived = quantityReceived;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

}
