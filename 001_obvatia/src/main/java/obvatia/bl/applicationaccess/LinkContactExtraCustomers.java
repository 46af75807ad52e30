/*
 * Pairs a business unit with a customer, the customer held only as its numeric id; a plain
 * serializable holder, not a PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.BusinessUnit;
/**
 * LinkContactExtraCustomers.
 */
public class LinkContactExtraCustomers implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	/**
	 * Stays 0 until set.
	 */
	private long customerID;

	public LinkContactExtraCustomers() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
