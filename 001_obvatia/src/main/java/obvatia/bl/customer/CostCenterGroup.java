package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Cost center group.
 */
public class CostCenterGroup extends PersistentObject {

	/** Kept in COSTCENTERGROUP: the customer the group of cost centers belongs to, its code and description. */
	private long customerID;
	private String code;
	private String description;

	public CostCenterGroup() {
	}

	public CostCenterGroup(long id) {
		super(id);
	}

	/**
	 * The customer is held by id only, not as a Customer object, and stays 0 until set.
	 */
	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
