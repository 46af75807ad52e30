package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.DepartmentRoomWeb;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.exceptions.ServerArchipelException;

/**
 * The rooms of the departments of residential (PWB) customers (table DEPARTMENTROOM), each with its room
 * number and the distribution point it is delivered at; a client (table CLIENT, DEPARTMENTROOM_ID) may
 * live in a room.
 */
@Repository
public class PDDepartmentRoom extends MappedPD<DepartmentRoom> implements IPDDepartmentRoom {

	/** Room status on the web: 1 occupied by a client, 2 vacant, any other value all rooms. */
	private static final String STATUS = " and (? not in (1, 2) or (case when exists (select 1 from CLIENT C where C.DEPARTMENTROOM_ID = R.DEPARTMENTROOM_ID)"
			+ " then 1 else 2 end) = ?)";

	public PDDepartmentRoom() {
		super(DepartmentRoom.class, "DEPARTMENTROOM");
	}

	@Override
	public boolean existsClientResident(long departmentRoomID) throws ServerArchipelException {
		// True as soon as one client row points at the room, whatever its other columns.
		return queryLong("select count(*) from CLIENT where DEPARTMENTROOM_ID = ?", departmentRoomID) > 0;
	}

	@Override
	public ArrayList<DepartmentRoom> getDepartmentRoomsByDepartment(long departmentID) throws ServerArchipelException {
		return query(getSelect() + " where DEPARTMENT_ID = ? order by ROOMNUMBER", departmentID);
	}

	/** The rooms of the customer (of the department, when given) with the status, only the active ones when asked. */
	@Override
	public ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status, boolean activeOnly) throws ServerArchipelException {
		// Binds follow placeholder order: customer, department twice (0 or less: all departments),
		// 1 or 0 for activeOnly (0 also lists inactive rooms), then the status twice for STATUS.
		ArrayList<DepartmentRoomWeb> al = new ArrayList<>();
		for (long id : queryIDs("select R.DEPARTMENTROOM_ID from DEPARTMENTROOM R join DEPARTMENT D on D.DEPARTMENT_ID = R.DEPARTMENT_ID where D.CUSTOMER_ID = ?"
				+ " and (R.DEPARTMENT_ID = ? or ? <= 0) and (R.ACTIVE = 'Y' or 0 = ?)" + STATUS + " order by R.ROOMNUMBER", customerID, departmentID, departmentID, activeOnly ? 1 : 0,
				status, status)) {
			al.add(new DepartmentRoomWeb(id));
		}
		return al;
	}

	/** The department's rooms become the list; a null list leaves them as they are. */
	@Override
	public void storeAll(long departmentID, List<DepartmentRoom> departmentRooms) throws ServerArchipelException {
		// An empty list is passed on to storeAllBy; only null skips it.
		if (departmentRooms != null) {
			storeAllBy("DEPARTMENT_ID", departmentID, departmentRooms);
		}
	}
}
