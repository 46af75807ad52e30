/*
 * A persisted object with only the id it passes to PersistentObject; it adds no fields of its own.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * LocationTypePerStockroom business object.
 */
public class LocationTypePerStockroom extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public LocationTypePerStockroom() {
	}

	public LocationTypePerStockroom(long id) {
		super(id);
	}

}
