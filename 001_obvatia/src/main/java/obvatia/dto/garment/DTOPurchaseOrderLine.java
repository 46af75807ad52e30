/*
 * Wraps a business-layer purchase order line together with the quantity to check in against it.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOPurchaseOrderLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private int quantityToCheckIn;

	/**
	 * Holds the line object itself, not copies of its values. Serializing this bean also
	 * serializes the line, so the line must be Serializable whenever it is not null.
	 */
	private obvatia.bl.garment.PurchaseOrderLine purchaseOrderLine;

	public obvatia.bl.garment.PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(obvatia.bl.garment.PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public int getQuantityToCheckIn() {
		return quantityToCheckIn;
	}

	public void setQuantityToCheckIn(int quantityToCheckIn) {
		this.quantityToCheckIn = quantityToCheckIn;
	}

}
