/*
 * One line of a pick list: the work order line it serves, the quantity to pick and the quantity
 * picked, and whether it is picked with differences.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * PickListLine business object.
 */
public class PickListLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The parent pick list is held as an object, while the work order line is held only as an id.
	 */
	private PickList pickList;
	private long workOrderLineID;
	private int qtyToPick;
	private int qtyPicked;

	public PickListLine() {
	}

	public PickListLine(long id) {
		super(id);
	}

	/**
	 * When the matching PICKWITHDIFF column is set, PickListGenerator.processCompletePicking skips
	 * the line. It only updates rows whose column is 'N' or null, so such a line is picked item by
	 * item.
	 */
	private boolean pickWithDiff;

	public boolean isPickWithDiff() {
		return pickWithDiff;
	}

	public void setPickWithDiff(boolean pickWithDiff) {
		this.pickWithDiff = pickWithDiff;
	}

	public PickList getPickList() {
		return pickList;
	}

	public void setPickList(PickList pickList) {
		this.pickList = pickList;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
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
