package obvatia.dal.pwb;

import obvatia.bl.customer.Department;
import obvatia.bl.pwb.ClientResident;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.pwb.DepartmentRoom;

/**
 * IPDDepartmentRoom.
 */
public interface IPDDepartmentRoom extends IPersistenceDelegate<DepartmentRoom> {

	// generated-members
	public ClientResident existsClientResident(long value) throws ServerArchipelException;

	public Department getDepartmentRoomsByDepartment(long value) throws ServerArchipelException;

	public Object getDepartmentRoomsForWeb(long value, long value2, int value3, boolean value4) throws ServerArchipelException;

	public void storeAll(long value, boolean value2) throws ServerArchipelException;

}
