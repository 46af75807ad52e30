/*
 * A persistable pairing of a PickListLine with a PickListLineLocation, held as two separate
 * references that are null until set; nothing here checks that the location belongs to the line.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * ConfirmPickedItems business object.
 */
public class ConfirmPickedItems extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ConfirmPickedItems() {
	}

	public ConfirmPickedItems(long id) {
		super(id);
	}

	private PickListLineLocation pickListLineLocation;
	private PickListLine pickListLine;

	public PickListLineLocation getPickListLineLocation() {
		return pickListLineLocation;
	}

	public void setPickListLineLocation(PickListLineLocation pickListLineLocation) {
		this.pickListLineLocation = pickListLineLocation;
	}

	public PickListLine getPickListLine() {
		return pickListLine;
	}

	public void setPickListLine(PickListLine pickListLine) {
		this.pickListLine = pickListLine;
	}

}
