/*
 * Carries a reduced form of a department: its ID, number, description and a CustomerLink, as
 * filled in by Department.makeDepartmentLink.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Department link.
 */
public class DepartmentLink extends PersistentObject {

	/**
	 * Stays null when the department had no customer when makeDepartmentLink ran.
	 */
	private CustomerLink customerLink;
	private long departmentNumber;
	private String description;

	public DepartmentLink() {
	}

	public DepartmentLink(long id) {
		super(id);
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
