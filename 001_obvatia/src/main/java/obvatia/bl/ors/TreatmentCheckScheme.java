/*
 * A persistent object with only the id from PersistentObject.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * TreatmentCheckScheme business object.
 */
public class TreatmentCheckScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public TreatmentCheckScheme() {
	}

	public TreatmentCheckScheme(long id) {
		super(id);
	}

}
