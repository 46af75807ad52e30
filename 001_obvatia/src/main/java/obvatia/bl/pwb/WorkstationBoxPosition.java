/*
 * Persistent type with only the identity inherited from PersistentObject, created empty or from an
 * id.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: workstation box position.
 */
public class WorkstationBoxPosition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WorkstationBoxPosition() {
	}

	public WorkstationBoxPosition(long id) {
		super(id);
	}

}
