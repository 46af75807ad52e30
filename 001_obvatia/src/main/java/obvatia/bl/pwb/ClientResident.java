/*
 * Extends Client with a department room link, set and read through a plain getter and setter; the
 * id constructor defers to Client.
 */
package obvatia.bl.pwb;

/**
 * Client resident.
 */
public class ClientResident extends Client {

	private static final long serialVersionUID = 1L;

	public ClientResident() {
	}

	public ClientResident(long id) {
		super(id);
	}

	private DepartmentRoom departmentRoom;

	public DepartmentRoom getDepartmentRoom() {
		return departmentRoom;
	}

	public void setDepartmentRoom(DepartmentRoom departmentRoom) {
		this.departmentRoom = departmentRoom;
	}

}
