/*
 * Persistent link between a customer, held as an object, and a web user, held only by its id; both
 * fields can be set but not read here.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Web user customer.
 */
public class WEBUserCustomer extends PersistentObject {

	public WEBUserCustomer() {
	}

	public WEBUserCustomer(long id) {
		super(id);
	}

	private Customer customer;
	private long webUserID;

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}
}
