/*
 * Splits a pick list line by stock room location. It holds references to both and the two
 * quantities as plain fields.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * The quantity of a pick list line to pick at one stock room location, and how much was picked.
 */
public class PickListLineLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PickListLine pickListLine;
	private StockRoomLocation stockRoomLocation;
	/**
	 * PickListGenerator creates each row with the line's full quantity to pick and 0 picked, at
	 * the location with the largest stock quantity. processCompletePicking later sets picked equal
	 * to to-pick.
	 */
	private int qtyToPick;
	private int qtyPicked;

	public PickListLineLocation() {
	}

	public PickListLineLocation(long id) {
		super(id);
	}

	public PickListLine getPickListLine() {
		return pickListLine;
	}

	public void setPickListLine(PickListLine pickListLine) {
		this.pickListLine = pickListLine;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public int getQtyToPick() {
		return qtyToPick;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	public int getQtyPicked() {
		return qtyPicked;
	}

	public void setQtyPicked(int qtyPicked) {
		this.qtyPicked = qtyPicked;
	}
}
