/*
 * Carries only the identity held by PersistentObject: it adds no fields of its own.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * WorkOrderReferenceNumber business object.
 */
public class WorkOrderReferenceNumber extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WorkOrderReferenceNumber() {
	}

	public WorkOrderReferenceNumber(long id) {
		super(id);
	}

}
