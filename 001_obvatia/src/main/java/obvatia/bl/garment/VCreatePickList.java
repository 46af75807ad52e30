/*
 * Has no fields of its own: both constructors just create the object, and one hands its id to
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * VCreatePickList business object.
 */
public class VCreatePickList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public VCreatePickList() {
	}

	public VCreatePickList(long id) {
		super(id);
	}

}
