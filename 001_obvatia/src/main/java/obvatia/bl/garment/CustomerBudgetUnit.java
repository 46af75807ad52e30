package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * CustomerBudgetUnit business object.
 */
public class CustomerBudgetUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** A unit the customer's garment budgets are kept in (e.g. a cost center group). */
	private long customerID;
	/**
	 * A plain string; this class does not keep codes unique per customer.
	 */
	private String code;
	private String description;

	public CustomerBudgetUnit() {
	}

	public CustomerBudgetUnit(long id) {
		super(id);
	}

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
