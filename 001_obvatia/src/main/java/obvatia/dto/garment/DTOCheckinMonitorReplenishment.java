/*
 * Names a destination stock room location by id and a quantity for it, in a serializable bean; no
 * source location is held.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOCheckinMonitorReplenishment implements Serializable {

	private static final long serialVersionUID = 1L;

	private long toStockRoomLocationID;
	private int quantity;

	public long getToStockRoomLocationID() {
		return toStockRoomLocationID;
	}

	public void setToStockRoomLocationID(long toStockRoomLocationID) {
		this.toStockRoomLocationID = toStockRoomLocationID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
