/*
 * Pairs a customer's numeric ID with its customer number and name in a plain Serializable bean.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A customer of a web user, as sent to the Linen Assistant.
 */
public class LACustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	/**
	 * A String kept apart from the long ID, so it can hold leading zeros or non-digit characters
	 * that the numeric ID cannot.
	 */
	private String customerNumber;
	private String name;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
