/*
 * Points to another customer through the link's own id, with that customer's number and name kept
 * alongside.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer link.
 */
public class CustomerLink extends PersistentObject {

	private long customerNumber;
	private String name;
	private Customer customer;

	public CustomerLink() {
	}

	public CustomerLink(long id) {
		super(id);
	}

	public CustomerLink(int id) {
		super(id);
	}

	/** The linked customer (of the link's id). */
	public Customer getCustomer() {
		// Builds the Customer from the link's id on the first call and reuses it afterwards. While
		// getID() is 0 or less, the result stays null and the check runs again on each call.
		if (customer == null && getID() > 0) {
			customer = new Customer(getID());
		}
		return customer;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
