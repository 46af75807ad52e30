/*
 * Identifies a packing note by delivery date, processing business unit id and reference number, in
 * a serializable bean.
 */
package obvatia.dto.delivery;

import java.io.Serializable;
import java.sql.Date;

/**
 * Data transfer bean DTOPackingNote.
 */
public class DTOPackingNote implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is java.sql.Date, imported as Date, which is meant for a day with no time of day; it
	 * starts null.
	 */
	private Date deliveryDate;
	private long processBUId;
	private int referenceNumber;

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getProcessBUId() {
		return processBUId;
	}

	public void setProcessBUId(long processBUId) {
		this.processBUId = processBUId;
	}

	public int getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(int referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

}
