package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Chain.
 */
public class Chain extends PersistentObject {

	public Chain() {
	}

	public Chain(long p0, String p1, String p2) {
	}

	public Chain(long id) {
		super(id);
	}
}
