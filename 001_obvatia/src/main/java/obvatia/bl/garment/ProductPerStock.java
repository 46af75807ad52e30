package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * ProductPerStock business object.
 */
public class ProductPerStock extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * No fields of its own: the object holds only what PersistentObject provides.
	 */
	public ProductPerStock() {
	}

	public ProductPerStock(long id) {
		super(id);
	}

}
