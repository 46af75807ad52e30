/*
 * Adds no fields or methods; it carries only what PersistentObject supplies, plus an id-taking
 * constructor.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * WearerInventoryCredit business object.
 */
public class WearerInventoryCredit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WearerInventoryCredit() {
	}

	public WearerInventoryCredit(long id) {
		super(id);
	}

}
