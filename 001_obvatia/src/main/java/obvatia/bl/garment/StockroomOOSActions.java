/*
 * Adds no state to PersistentObject; it only offers a no-argument constructor and one that passes
 * an id up.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StockroomOOSActions business object.
 */
public class StockroomOOSActions extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockroomOOSActions() {
	}

	public StockroomOOSActions(long id) {
		super(id);
	}

}
