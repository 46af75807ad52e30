package obvatia.bl.pwb;

import obvatia.bl.customer.Department;

import obvatia.bl.PersistentObject;

public class DepartmentRoom extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
	private Department department;

	public DepartmentRoom() {
	}

	public DepartmentRoom(long id) {
		super(id);
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

}
