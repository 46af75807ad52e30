package obvatia.bl.garment.mua;

import obvatia.bl.PersistentObject;

/**
 * MUASettings business object.
 */
public class MUASettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public MUASettings() {
	}

	public MUASettings(long id) {
		super(id);
	}

}
