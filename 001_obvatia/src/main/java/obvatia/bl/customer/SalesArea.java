/*
 * A sales area with no state of its own beyond what PersistentObject holds.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Sales area.
 */
public class SalesArea extends PersistentObject {

	public SalesArea() {
	}

	public SalesArea(long id) {
		super(id);
	}
}
