/*
 * Holds a single Supplier reference on top of PersistentObject, null until setSupplier is called,
 * and adds no other state or logic.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Supplier;
import obvatia.bl.PersistentObject;

/**
 * StockRoomSupplier business object.
 */
public class StockRoomSupplier extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockRoomSupplier() {
	}

	public StockRoomSupplier(long id) {
		super(id);
	}

	private Supplier supplier;

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

}
