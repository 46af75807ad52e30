/*
 * Persistent type with no fields beyond the identity PersistentObject carries, built either empty
 * or from an id.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: residential rent.
 */
public class ResidentialRent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ResidentialRent() {
	}

	public ResidentialRent(long id) {
		super(id);
	}

}
