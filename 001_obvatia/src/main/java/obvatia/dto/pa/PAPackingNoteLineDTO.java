/*
 * Holds one packing-note line as a serializable bean: the line and product ids, the product's code
 * and description for display, and the ordered and delivered counts. Each getter returns what its
 * setter last stored, and the strings stay null and the numbers 0 until set.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * A packing-note line on the Packing Assistant.
 */
public class PAPackingNoteLineDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long packingNoteLineID;
	private long productID;
	private String productCode;
	private String productDescription;
	/**
	 * Ordered and delivered counts are independent longs with no check between them. A delivered
	 * count above the ordered one, or below zero, is kept as given.
	 */
	private long orderedQty;
	private long deliveredQty;

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getOrderedQty() {
		return orderedQty;
	}

	public void setOrderedQty(long orderedQty) {
		this.orderedQty = orderedQty;
	}

	public long getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(long deliveredQty) {
		this.deliveredQty = deliveredQty;
	}
}
