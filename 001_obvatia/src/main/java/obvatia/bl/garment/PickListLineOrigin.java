package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * PickListLineOrigin business object.
 */
public class PickListLineOrigin extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PickListLineOrigin() {
	}

	public PickListLineOrigin(long id) {
		super(id);
	}

}
