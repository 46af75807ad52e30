/*
 * Carries only the identity inherited from PersistentObject; both constructors defer to it, adding
 * no fields.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Business object: delivery note remark.
 */
public class DeliveryNoteRemark extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DeliveryNoteRemark() {
	}

	public DeliveryNoteRemark(long id) {
		super(id);
	}

}
