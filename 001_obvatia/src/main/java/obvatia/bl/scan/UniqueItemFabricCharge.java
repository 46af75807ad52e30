package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: unique item fabric charge.
 */
public class UniqueItemFabricCharge extends PersistentObject {

	/**
	 * Changing this breaks reading instances serialized with the current value.
	 */
	private static final long serialVersionUID = 1L;

	public UniqueItemFabricCharge() {
	}

	public UniqueItemFabricCharge(long id) {
		// Creates an instance carrying only its id.
		super(id);
	}

}
