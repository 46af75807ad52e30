/*
 * Exposes only the two PersistentObject constructors and has no fields of its own.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * SoundConfiguration business object.
 */
public class SoundConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SoundConfiguration() {
	}

	public SoundConfiguration(long id) {
		super(id);
	}

}
