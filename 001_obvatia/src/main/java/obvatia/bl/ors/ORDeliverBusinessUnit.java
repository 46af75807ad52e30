/*
 * A persistent object that has only an id and no fields of its own.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * ORDeliverBusinessUnit business object.
 */
public class ORDeliverBusinessUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ORDeliverBusinessUnit() {
	}

	public ORDeliverBusinessUnit(long id) {
		super(id);
	}

}
