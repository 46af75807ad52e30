/*
 * Declares the department-room operations added to the generic ones inherited from
 * IPersistenceDelegate: a check on one room, two lookups within a department, and a bulk store for
 * one department.
 */
package obvatia.dal.pwb;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.DepartmentRoomWeb;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of department room.
 */
public interface IPDDepartmentRoom extends IPersistenceDelegate<DepartmentRoom> {

	/**
	 * Takes only the room id and returns a yes or no, not the residents themselves.
	 */
	public boolean existsClientResident(long departmentRoomID) throws ServerArchipelException;

	/**
	 * Returns every kind of room match as a mutable ArrayList of DepartmentRoom.
	 */
	public ArrayList<DepartmentRoom> getDepartmentRoomsByDepartment(long departmentID) throws ServerArchipelException;

	/**
	 * Returns the web type DepartmentRoomWeb, narrowed by customer, department, an int status and
	 * the activeOnly switch.
	 */
	public ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status, boolean activeOnly) throws ServerArchipelException;

	/**
	 * Takes the whole room list of one department in a single call.
	 */
	public void storeAll(long departmentID, List<DepartmentRoom> departmentRooms) throws ServerArchipelException;

}
