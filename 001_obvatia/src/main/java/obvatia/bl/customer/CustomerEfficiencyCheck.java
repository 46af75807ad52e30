package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer efficiency check.
 */
public class CustomerEfficiencyCheck extends PersistentObject {

	/** Kept in CUSTOMEREFFICIENCYCHECK: the customer checked (one check per customer). */
	private long customerID;

	public CustomerEfficiencyCheck() {
	}

	public CustomerEfficiencyCheck(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	/**
	 * Stores the key only. No customer is looked up or checked.
	 */
	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
