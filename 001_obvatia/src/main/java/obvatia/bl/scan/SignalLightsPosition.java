/*
 * Persistent business object with no fields of its own; the id constructor hands the id to
 * PersistentObject.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: signal lights position.
 */
public class SignalLightsPosition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SignalLightsPosition() {
	}

	public SignalLightsPosition(long id) {
		super(id);
	}

}
