/*
 * A flat Serializable carrier for one contact. It pairs the contact, resolution and system user
 * IDs with the call number and display values such as the resolution description and the customer
 * and department names and numbers. Unlike the PersistentObject classes, it holds plain IDs rather
 * than object references, so it carries no related objects. No field is validated; every long
 * defaults to 0 and every String to null until set.
 */
package obvatia.bl.applicationaccess;

/**
 * ContactDetailsForUpdate.
 */
public class ContactDetailsForUpdate implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An ID still at 0 cannot be told apart from one that was never set.
	 */
	private long contactID;
	private long contactResolutionID;
	private long systemUserID;
	private String systemUserName;
	/**
	 * The remaining fields are descriptive values stored alongside the IDs; nothing here checks
	 * that they match them.
	 */
	private long callNumber;
	private String contactResolutionDescription;
	private String customerName;
	private long customerNumber;
	private String departmentDescription;
	private long departmentNumber;

	public ContactDetailsForUpdate() {
	}

	public long getContactID() {
		return contactID;
	}

	public void setContactID(long contactID) {
		this.contactID = contactID;
	}

	public long getContactResolutionID() {
		return contactResolutionID;
	}

	public void setContactResolutionID(long contactResolutionID) {
		this.contactResolutionID = contactResolutionID;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public String getSystemUserName() {
		return systemUserName;
	}

	public void setSystemUserName(String systemUserName) {
		this.systemUserName = systemUserName;
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	public String getContactResolutionDescription() {
		return contactResolutionDescription;
	}

	public void setContactResolutionDescription(String contactResolutionDescription) {
		this.contactResolutionDescription = contactResolutionDescription;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}
}
