/*
 * Persistent bean for a room of a department, carrying the room number and a distribution point as
 * plain fields with getters and setters; nothing here ties the distribution point to the
 * department.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;

/**
 * Business object: department room.
 */
public class DepartmentRoom extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * Zero until set, and not checked for uniqueness within the department here.
	 */
	private int roomNumber;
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

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public int getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(int roomNumber) {
		this.roomNumber = roomNumber;
	}

}
