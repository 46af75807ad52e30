/*
 * Describes one delivered quantity of a product at a distribution point, tied to a note number and
 * a delivery date, with plain accessors only.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A product delivered to a distribution point with the customer's last delivery.
 */
public class LADeliveryDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String noteNumber;
	/**
	 * Held as a long like the other dates these beans exchange; a delivery date that was never set
	 * reads as 0.
	 */
	private long deliveryDate;
	private long distributionPointID;
	private long productID;
	/**
	 * A long that defaults to 0, so an unset quantity cannot be told apart from a delivery of
	 * zero.
	 */
	private long deliveredQty;

	public String getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(String noteNumber) {
		this.noteNumber = noteNumber;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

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

	public long getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(long deliveredQty) {
		this.deliveredQty = deliveredQty;
	}
}
