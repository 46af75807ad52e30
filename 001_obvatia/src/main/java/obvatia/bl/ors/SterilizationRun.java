/*
 * A persistent object with only the id from PersistentObject.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * SterilizationRun business object.
 */
public class SterilizationRun extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SterilizationRun() {
	}

	public SterilizationRun(long id) {
		super(id);
	}

}
