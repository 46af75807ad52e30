/*
 * A persistent object with the two usual constructors and no fields of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer locker management.
 */
public class CustomerLockerManagement extends PersistentObject {
	public CustomerLockerManagement() {
	}

	public CustomerLockerManagement(long id) {
		super(id);
	}


}
