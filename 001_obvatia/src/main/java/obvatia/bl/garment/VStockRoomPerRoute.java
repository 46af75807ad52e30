/*
 * Brings nothing beyond PersistentObject except two constructors, the second of which passes the
 * given id to the parent.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * VStockRoomPerRoute business object.
 */
public class VStockRoomPerRoute extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public VStockRoomPerRoute() {
	}

	public VStockRoomPerRoute(long id) {
		super(id);
	}

}
