/*
 * Exposes only the two PersistentObject constructors and has no fields of its own.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StockLabels business object.
 */
public class StockLabels extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockLabels() {
	}

	public StockLabels(long id) {
		super(id);
	}

}
