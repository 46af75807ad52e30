/*
 * Persistent object with no fields of its own. The id constructor only passes the id to the
 * superclass.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * ProductSizeQuality business object.
 */
public class ProductSizeQuality extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ProductSizeQuality() {
	}

	public ProductSizeQuality(long id) {
		super(id);
	}

}
