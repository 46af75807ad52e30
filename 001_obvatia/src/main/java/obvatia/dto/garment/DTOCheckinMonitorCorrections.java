/*
 * Holds a corrected quantity for a purchase order line, together with a stock reservation per
 * grade id, in a serializable bean.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOCheckinMonitorCorrections implements Serializable {

	private static final long serialVersionUID = 1L;

	private long stockReservationPerGradeID;
	private long purchaseOrderLineID;
	/**
	 * An int with no check. It starts at 0, so a correction that was never set reads the same as a
	 * correction to zero.
	 */
	private int correctedQuantity;

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		this.purchaseOrderLineID = purchaseOrderLineID;
	}

	public int getCorrectedQuantity() {
		return correctedQuantity;
	}

	public void setCorrectedQuantity(int correctedQuantity) {
		this.correctedQuantity = correctedQuantity;
	}

}
