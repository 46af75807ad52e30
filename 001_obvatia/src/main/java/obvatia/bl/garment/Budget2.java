package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Budget2 business object.
 */
public class Budget2 extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public Budget2() {
	}

	public Budget2(long id) {
		super(id);
	}

}
