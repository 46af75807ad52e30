/*
 * Ties a stock reservation per grade, by id, to a stock room location id and a quantity, in a
 * serializable bean.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOCheckinMonitor implements Serializable {

	private static final long serialVersionUID = 1L;

	private long stockReservationPerGradeID;
	private long stockRoomLocationID;
	/**
	 * An int with no range check; zero or negative values pass through exactly as set.
	 */
	private int quantity;

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public long getStockRoomLocationID() {
		return stockRoomLocationID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
