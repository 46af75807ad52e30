/*
 * Records what a pick list line was picked for: the origin table and row id, the stock reservation
 * per grade, the reserved quantity and the issued quantity.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * PickListLineOrigin business object.
 */
public class PickListLineOrigin extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** The line picked, and the row it was picked for (table and id, e.g. WORKORDERLINE). */
	private long pickListLineID;
	private String originTable;
	private long linkID;
	/**
	 * Only quantity has a setter. The line id, origin table, link id, reservation id and issued
	 * quantity have getters alone, and no method here changes them.
	 */
	private long stockReservationPerGradeID;
	private int quantity;
	private int issuedQuantity;

	public PickListLineOrigin() {
	}

	public PickListLineOrigin(long id) {
		super(id);
	}

	public long getPickListLineID() {
		return pickListLineID;
	}

	public String getOriginTable() {
		return originTable;
	}

	public long getLinkID() {
		return linkID;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getIssuedQuantity() {
		return issuedQuantity;
	}
}
