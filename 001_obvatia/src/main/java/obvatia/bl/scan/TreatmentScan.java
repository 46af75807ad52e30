/*
 * Persistent business object with no fields of its own; the id constructor passes the id up.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: treatment scan.
 */
public class TreatmentScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public TreatmentScan() {
	}

	public TreatmentScan(long id) {
		super(id);
	}

}
