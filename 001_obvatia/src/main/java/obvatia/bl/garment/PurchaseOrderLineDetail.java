/*
 * Declares a persistent business object with no fields of its own, carrying only what it inherits
 * from PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * PurchaseOrderLineDetail business object.
 */
public class PurchaseOrderLineDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PurchaseOrderLineDetail() {
	}

	public PurchaseOrderLineDetail(long id) {
		super(id);
	}

}
