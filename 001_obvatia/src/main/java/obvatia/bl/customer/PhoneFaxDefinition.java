/*
 * A persisted phone and fax definition with constructors and no fields of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Phone fax definition.
 */
public class PhoneFaxDefinition extends PersistentObject {

	public PhoneFaxDefinition() {
	}

	public PhoneFaxDefinition(long id) {
		super(id);
	}

}
