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

	private Object pickListLineLocation;
	private String pickListLine;

	public Object getPickListLineLocation() {
		return pickListLineLocation;
	}

	public void setPickListLineLocation(Object pickListLineLocation) {
		this.pickListLineLocation = pickListLineLocation;
	}

	public String getPickListLine() {
		return pickListLine;
	}

	public void setPickListLine(String pickListLine) {
		this.pickListLine = pickListLine;
	}

}
