/*
 * Persistent object with one flag of its own, customerOwned, which starts false and changes only
 * through its setter.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: unique item link.
 */
public class UniqueItemLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean customerOwned;

	public UniqueItemLink() {
	}

	public UniqueItemLink(long id) {
		super(id);
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

}
