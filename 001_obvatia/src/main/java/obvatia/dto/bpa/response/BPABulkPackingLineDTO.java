/*
 * Serializable row for one packing note line, pairing customer and product ids and the product
 * code with the ordered and packed counts.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;

/**
 * A bulk packing line: a product ordered and packed for a customer.
 */
public class BPABulkPackingLineDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long packingNoteLineID;
	private long customerID;
	private long productID;
	private String productCode;
	/**
	 * Nothing here ties packed to ordered; ordered 10 with packed 12 is stored as given, and any
	 * remaining count, such as 10 minus 4 equals 6, must be worked out by the reader.
	 */
	private int ordered;
	private int packed;

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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

	public int getOrdered() {
		return ordered;
	}

	public void setOrdered(int ordered) {
		this.ordered = ordered;
	}

	public int getPacked() {
		return packed;
	}

	public void setPacked(int packed) {
		this.packed = packed;
	}
}
