/*
 * Persisted object with no fields of its own; its constructors only delegate to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Delivery point link.
 */
public class DeliveryPointLink extends PersistentObject {

	public DeliveryPointLink() {
	}

	public DeliveryPointLink(long id) {
		super(id);
	}
}
