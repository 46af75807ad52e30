/*
 * Persistent business object with no fields of its own; its id constructor passes the id up.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: special scan.
 */
public class SpecialScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SpecialScan() {
	}

	public SpecialScan(long id) {
		super(id);
	}

}
