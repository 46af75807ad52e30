/*
 * Persistent component with no fields of its own: all of its state comes from PersistentObject,
 * and the id constructor hands the id to super.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract component bg protection.
 */
public class ContractComponentBgProtection extends PersistentObject {

	public ContractComponentBgProtection() {
	}

	public ContractComponentBgProtection(long id) {
		super(id);
	}
}
