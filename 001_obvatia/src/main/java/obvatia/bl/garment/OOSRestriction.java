/*
 * Persistent object with no fields of its own. The id constructor only passes the id to the
 * superclass.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * OOSRestriction business object.
 */
public class OOSRestriction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public OOSRestriction() {
	}

	public OOSRestriction(long id) {
		super(id);
	}

}
