/*
 * Persistent object with no state of its own; the id constructor hands its id on to
 * PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Product conv wr inventory.
 */
public class ProductConvWrInventory extends PersistentObject {

	public ProductConvWrInventory() {
	}

	public ProductConvWrInventory(long id) {
		super(id);
	}

}
