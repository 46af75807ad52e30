/*
 * Answers department questions for customers, mostly with single SQL queries through the MappedPD
 * helpers, appending filter constants to getSelect(). Many lookups go through the three-argument
 * getInfoCollection, which lists a customer's departments by department number. As a result, the
 * first-department, count and per-plant-department methods all share one order and one filter.
 * Delivery days live in DELIVERYDAY as day numbers 1 to 7 and come back as Day objects whose id
 * equals the number. storeDeliveryDays replaces a department's days all at once.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The departments of the customers (table DEPARTMENT) with their delivery days (DELIVERYDAY).
 */
@Repository
public class PDDepartment extends MappedPD<Department> implements IPDDepartment {

	/**
	 * Binding 0 to the second placeholder ignores ACTIVE, and 1 keeps only active departments. A
	 * plant department id of 0 is bound to both of the last placeholders, so it matches every
	 * plant department.
	 */
	private static final String OF_CUSTOMER = " where CUSTOMER_ID = ? and (ACTIVE = 'Y' or 0 = ?) and (PLANTDEPARTMENT_ID = ? or 0 = ?)";
	/** The departments a web user may see: those linked to him, or all when none is. */
	private static final String OF_WEB_USER = " and (DEPARTMENT_ID in (select DEPARTMENT_ID from WEBUSERDEPARTMENT where WEBUSER_ID = ?)" +
			" or not exists (select 1 from WEBUSERDEPARTMENT where WEBUSER_ID = ?))";
	/**
	 * Binding 1 keeps departments with an active room, and 0 keeps any department that has a room
	 * at all.
	 */
	private static final String WITH_ROOMS = " where CUSTOMER_ID = ? and DEPARTMENT_ID in (select DEPARTMENT_ID from DEPARTMENTROOM where ACTIVE = 'Y' or 0 = ?)";
	/**
	 * The in-subquery matches every customer that has the customer number, not just one.
	 */
	private static final String BY_CUSTOMER_NUMBER = " where CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?) order by DEPARTMENTNUMBER";

	public PDDepartment() {
		super(Department.class, "DEPARTMENT", "number=DEPARTMENTNUMBER");
	}

	@Override
	public ArrayList<Department> getAllDepartmentsForPwbWeb(long customerID, long webUserID) throws ServerArchipelException {
		// The web user id is passed twice because OF_WEB_USER has two placeholders: one for the
		// linked departments and one for the not-exists test.
		return query(getSelect() + " where CUSTOMER_ID = ?" + OF_WEB_USER + " order by DEPARTMENTNUMBER", customerID, webUserID, webUserID);
	}

	@Override
	public boolean isBarcodeUniquePerCustomer(long customerID, String barcode, long distributionpointID) throws ServerArchipelException {
		// The distribution point itself is left out, so saving a point with its own unchanged
		// barcode still counts as unique. The barcode is checked across all departments of the
		// customer.
		return queryLong("select count(*) from DISTRIBUTIONPOINT where BARCODE = ? and DISTRIBUTIONPOINT_ID <> ? and DEPARTMENT_ID in " +
				"(select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = ?)", barcode, distributionpointID, customerID) == 0;
	}

	@Override
	public ArrayList<Department> getCollectionPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID) throws ServerArchipelException {
		return getInfoCollection(customerID, onlyActive, plantDepartmentID);
	}

	@Override
	public boolean isDeliveryNoteEmail(long departmentID) throws ServerArchipelException {
		// Only an exact 'Y' gives true; any other value, null included, gives false.
		return "Y".equals(queryString("select DELNOTETOEMAIL from DEPARTMENT where DEPARTMENT_ID = ?", departmentID));
	}

	/** Delivery days are kept as day numbers 1 (Monday) to 7 (Sunday). */
	@Override
	public boolean isDepartmentDeliveredOnDate(long departmentID, Date deliveryDate) throws ServerArchipelException {
		// getDayOfWeek().getValue() uses the same 1-to-7 numbering, so a Wednesday looks up DAY_ID
		// 3.
		return queryLong("select count(*) from DELIVERYDAY where DEPARTMENT_ID = ? and DAY_ID = ?", departmentID,
				deliveryDate.toLocalDate().getDayOfWeek().getValue()) > 0;
	}

	@Override
	public Department getDepartmentForDistributionPointId(long distributionPointID) throws ServerArchipelException {
		return queryOne(getSelect() + " where DEPARTMENT_ID = (select DEPARTMENT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?)", distributionPointID);
	}

	@Override
	public long getDepartmentIDForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		// A wearer employment reaches its department only through its distribution point.
		return queryLong("select dp.DEPARTMENT_ID from DISTRIBUTIONPOINT dp join WEAREREMPLOYMENT w on w.DISTRIBUTIONPOINT_ID = dp.DISTRIBUTIONPOINT_ID " +
				"where w.WEAREREMPLOYMENT_ID = ?", wearerEmploymentID);
	}

	@Override
	public ArrayList getDepartmentOverview(long customerNumber, int custType) throws ServerArchipelException {
		return query(getSelect() + BY_CUSTOMER_NUMBER, customerNumber);
	}

	@Override
	public ArrayList<Department> getDepartmentsByCostCenter(long customerID, long costcenterID, long webUserID) throws ServerArchipelException {
		// The parameters follow placeholder order: customer, then cost center, then the web user
		// twice for OF_WEB_USER.
		return query(getSelect() + " where CUSTOMER_ID = ? and COSTCENTER_ID = ?" + OF_WEB_USER + " order by DEPARTMENTNUMBER", customerID, costcenterID, webUserID, webUserID);
	}

	@Override
	public ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerID, long webUserID, long costcenterID) throws ServerArchipelException {
		// This runs the same query as getDepartmentsByCostCenter, but the last two parameters come
		// in the other order, so callers must keep them apart.
		return getDepartmentsByCostCenter(customerID, costcenterID, webUserID);
	}

	@Override
	public List<Department> getDepartmentsForInternalCalcAndBatchJob(long customerID) throws ServerArchipelException {
		// Only active departments are returned, ordered by department number.
		return getInfoCollection(customerID, true);
	}

	@Override
	public ArrayList getDepartmentsWithActiveRooms(long customerID, boolean active) throws ServerArchipelException {
		return query(getSelect() + WITH_ROOMS, customerID, active ? 1 : 0);
	}

	@Override
	public ArrayList getDepartmentsWithRooms(long customerID) throws ServerArchipelException {
		// Passing false makes any room count, active or not.
		return getDepartmentsWithActiveRooms(customerID, false);
	}

	@Override
	public long getFirstDepartmentIdForCustomer(long custId) throws ServerArchipelException {
		// Like the one-argument overload, this also considers inactive departments.
		return getFirstDepartmentOfCustomer(custId, false);
	}

	@Override
	public long getFirstDepartmentOfCustomer(long customerID) throws ServerArchipelException {
		return getFirstDepartmentOfCustomer(customerID, false);
	}

	/** The department with the lowest number (only an active one when asked). */
	@Override
	public long getFirstDepartmentOfCustomer(long customerID, boolean onlyActive) throws ServerArchipelException {
		List<Department> departments = getInfoCollection(customerID, onlyActive);
		// The list is ordered by DEPARTMENTNUMBER, so the first element has the lowest number; 0
		// is returned when the customer has no matching department.
		return departments.isEmpty() ? 0 : departments.get(0).getID();
	}

	@Override
	public long getFirstDistribPointIdForDepartment(long departmentId) throws ServerArchipelException {
		return queryLong("select min(DISTRIBUTIONPOINT_ID) from DISTRIBUTIONPOINT where DEPARTMENT_ID = ?", departmentId);
	}

	@Override
	public ArrayList<Department> getInfoCollection(long customerID, boolean onlyActive) throws ServerArchipelException {
		// A plant department id of 0 switches off that filter.
		return getInfoCollection(customerID, onlyActive, 0);
	}

	@Override
	public ArrayList<Department> getInfoCollection(long customerID, boolean onlyActive, long plantDepartmentID) throws ServerArchipelException {
		return query(getSelect() + OF_CUSTOMER + " order by DEPARTMENTNUMBER", customerID, onlyActive ? 1 : 0, plantDepartmentID, plantDepartmentID);
	}

	@Override
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerID, boolean onlyActive, long plantDepartmentID, boolean considerAllocationMethod, int allowNonBulkDepDelVar, boolean checkPWB, boolean loadDeliveryDays) throws ServerArchipelException {
		// When loadDeliveryDays is set, each department costs one more query to fetch its delivery
		// days.
		ArrayList<Department> departments = getInfoCollection(customerID, onlyActive, plantDepartmentID);
		for (Department department : departments) {
			if (loadDeliveryDays) {
				department.setAllDeliveryDays(loadDeliveryDays(department.getID()));
			}
		}
		return departments;
	}

	/** The last delivery date of the distribution point's packing notes. */
	@Override
	public String getLastVisitInformation(long distributionPointNo) throws ServerArchipelException {
		return queryString("select max(DELIVERYDATE) from PACKINGNOTE where DISTRIBUTIONPOINT_ID = ?", distributionPointNo);
	}

	@Override
	public long getNumberOfActiveDepartmentsForCustomerID(long customerID) throws ServerArchipelException {
		// The count is the size of the active list getInfoCollection loads, not the result of a
		// count query.
		return getInfoCollection(customerID, true).size();
	}

	@Override
	public int countDepartmentsForWebMoveEmployment(long webUserId, long customerID) throws ServerArchipelException {
		// Counts the departments the web user may see for the customer, with the filter
		// getAllDepartmentsForPwbWeb uses.
		return getAllDepartmentsForPwbWeb(customerID, webUserId).size();
	}

	@Override
	public boolean existsDepartmentOverview(long customerNumber, int custType) throws ServerArchipelException {
		return !getDepartmentOverview(customerNumber, custType).isEmpty();
	}

	/** The ids of the web users linked to the department (comma separated), or null. */
	@Override
	public String existsDepartmentsForWebUsers(long customerID, long departmentID) throws ServerArchipelException {
		// The CUSTOMER_ID subquery keeps the result empty when the department is not the
		// customer's.
		return queryString("select listagg(WEBUSER_ID, ',') within group (order by WEBUSER_ID) from WEBUSERDEPARTMENT where DEPARTMENT_ID = ? " +
				"and DEPARTMENT_ID in (select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = ?)", departmentID, customerID);
	}

	/** The department's delivery days (as updateDepartments compares them: days whose id is the day number). */
	@Override
	public ArrayList loadDeliveryDays(long departmentID) throws ServerArchipelException {
		// Ordering by DAY_ID puts Monday first.
		return days(queryIDs("select DAY_ID from DELIVERYDAY where DEPARTMENT_ID = ? order by DAY_ID", departmentID));
	}

	@Override
	public ArrayList loadDeliveryDaysWithMerchandise(long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		// Works like loadDeliveryDays, but keeps only rows of the given merchandise type.
		return days(queryIDs("select DAY_ID from DELIVERYDAY where DEPARTMENT_ID = ? and TYPEOFMERCHANDISE = ? order by DAY_ID", departmentID, typeOfMerchandise));
	}

	private static ArrayList<Day> days(List<Long> ids) {
		ArrayList<Day> days = new ArrayList<>();
		for (long id : ids) {
			Day day = new Day(id);
			// DAY_ID serves as both the id and the day number; values up to 7 fit in the byte.
			day.setDayNumber((byte) id);
			days.add(day);
		}
		return days;
	}

	/** Replaces the department's delivery days (day numbers or objects whose id is the day). */
	@Override
	public void storeDeliveryDays(long departmentID, ArrayList resultDeliveryDays) throws ServerArchipelException {
		// Deleting first and then inserting makes the stored days exactly those of the list. An
		// empty list leaves the department with no delivery days, and a value repeated in the list
		// becomes repeated rows.
		execute("delete from DELIVERYDAY where DEPARTMENT_ID = ?", departmentID);
		for (Object day : resultDeliveryDays) {
			execute("insert into DELIVERYDAY (DELIVERYDAY_ID, DEPARTMENT_ID, DAY_ID, TIMESTAMP) values (DELIVERYDAY_SEQ.nextval, ?, ?, SYSTIMESTAMP)",
					departmentID, day instanceof PersistentObject ? ((PersistentObject) day).getID() : day);
		}
	}

	@Override
	public void updateOccupancy(long depID, short occupancy) throws ServerArchipelException {
		// Only OCCUPANCY changes; the department's user and timestamp are not touched.
		execute("update DEPARTMENT set OCCUPANCY = ? where DEPARTMENT_ID = ?", occupancy, depID);
	}
}
