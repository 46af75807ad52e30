package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * PurchaseRequisition business object.
 */
public class PurchaseRequisition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PurchaseRequisition() {
	}

	public PurchaseRequisition(long id) {
		super(id);
	}

}
