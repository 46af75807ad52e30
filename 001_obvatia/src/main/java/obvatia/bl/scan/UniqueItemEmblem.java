/*
 * Adds no state to PersistentObject: one constructor leaves the id to the parent's default and the
 * other passes a given id up.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: unique item emblem.
 */
public class UniqueItemEmblem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public UniqueItemEmblem() {
	}

	public UniqueItemEmblem(long id) {
		super(id);
	}

}
