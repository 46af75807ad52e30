/*
 * Persistent type with no fields of its own; only the inherited identity, set through the id
 * constructor.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: active stock location.
 */
public class ActiveStockLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ActiveStockLocation() {
	}

	public ActiveStockLocation(long id) {
		super(id);
	}

}
