/*
 * Persistent object with only an ID, made empty or with a given ID.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Business object: delivery term.
 */
public class DeliveryTerm extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DeliveryTerm() {
	}

	public DeliveryTerm(long id) {
		super(id);
	}

}
