package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * PickListLine business object.
 */
public class PickListLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PickListLine() {
	}

	public PickListLine(long id) {
		super(id);
	}

	private boolean pickWithDiff;

	public boolean isPickWithDiff() {
		return pickWithDiff;
	}

	public void setPickWithDiff(boolean pickWithDiff) {
		this.pickWithDiff = pickWithDiff;
	}

}
