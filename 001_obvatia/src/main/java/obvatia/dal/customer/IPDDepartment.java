/*
 * Adds department lookups by customer, web user, cost center, plant department, distribution point
 * and wearer employment to the persistence delegate for Department. It also adds counts, existence
 * checks, and reading and storing of a department's delivery days. The imported Date is
 * java.sql.Date, so isDepartmentDeliveredOnDate needs an SQL date. Many results are raw ArrayLists
 * whose element type is not declared.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Department;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the department objects.
 */
public interface IPDDepartment extends IPersistenceDelegate<Department> {

	ArrayList<Department> getAllDepartmentsForPwbWeb(long customerID, long webUserID) throws ServerArchipelException;

	boolean isBarcodeUniquePerCustomer(long customerID, String barcode, long distributionpointID) throws ServerArchipelException;

	ArrayList<Department> getCollectionPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID) throws ServerArchipelException;

	boolean isDeliveryNoteEmail(long departmentID) throws ServerArchipelException;

	boolean isDepartmentDeliveredOnDate(long departmentID, Date deliveryDate) throws ServerArchipelException;

	Department getDepartmentForDistributionPointId(long distributionPointID) throws ServerArchipelException;

	long getDepartmentIDForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;

	ArrayList getDepartmentOverview(long customerNumber, int custType) throws ServerArchipelException;

	/**
	 * The order here is customer, cost center, web user; getDepartmentsByCostCenterForWeb takes
	 * the same three IDs in a different order. Because all three are long, swapping calls between
	 * the two methods still compiles.
	 */
	ArrayList<Department> getDepartmentsByCostCenter(long customerID, long costcenterID, long webUserID) throws ServerArchipelException;

	/**
	 * The argument order here is customer, web user, cost center.
	 */
	ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerID, long webUserID, long costcenterID) throws ServerArchipelException;

	List<Department> getDepartmentsForInternalCalcAndBatchJob(long customerID) throws ServerArchipelException;

	ArrayList getDepartmentsWithActiveRooms(long customerID, boolean active) throws ServerArchipelException;

	ArrayList getDepartmentsWithRooms(long customerID) throws ServerArchipelException;

	long getFirstDepartmentIdForCustomer(long custId) throws ServerArchipelException;

	long getFirstDepartmentOfCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Several methods return a customer's first department as a long; this overload adds an
	 * onlyActive flag.
	 */
	long getFirstDepartmentOfCustomer(long customerID, boolean onlyActive) throws ServerArchipelException;

	long getFirstDistribPointIdForDepartment(long departmentId) throws ServerArchipelException;

	ArrayList<Department> getInfoCollection(long customerID, boolean onlyActive) throws ServerArchipelException;

	ArrayList<Department> getInfoCollection(long customerID, boolean onlyActive, long plantDepartmentID) throws ServerArchipelException;

	/**
	 * The widest getInfoCollection variant: after customer, activity and plant department it takes
	 * flags for the allocation method, PWB checking and delivery day loading, plus the int
	 * allowNonBulkDepDelVar.
	 */
	ArrayList getInfoCollectionConsiderAllocationMethod(long customerID, boolean onlyActive, long plantDepartmentID, boolean considerAllocationMethod, int allowNonBulkDepDelVar, boolean checkPWB, boolean loadDeliveryDays) throws ServerArchipelException;

	String getLastVisitInformation(long distributionPointNo) throws ServerArchipelException;

	long getNumberOfActiveDepartmentsForCustomerID(long customerID) throws ServerArchipelException;

	int countDepartmentsForWebMoveEmployment(long webUserId, long customerID) throws ServerArchipelException;

	boolean existsDepartmentOverview(long customerNumber, int custType) throws ServerArchipelException;

	/**
	 * Returns a String rather than a boolean, even though the name starts with exists.
	 */
	String existsDepartmentsForWebUsers(long customerID, long departmentID) throws ServerArchipelException;

	ArrayList loadDeliveryDays(long departmentID) throws ServerArchipelException;

	ArrayList loadDeliveryDaysWithMerchandise(long departmentID, int typeOfMerchandise) throws ServerArchipelException;

	/**
	 * Counterpart of loadDeliveryDays; it takes the department ID and the raw list to store.
	 */
	void storeDeliveryDays(long departmentID, ArrayList resultDeliveryDays) throws ServerArchipelException;

	/**
	 * occupancy is a short, so callers must cast wider integer values before passing them.
	 */
	void updateOccupancy(long depID, short occupancy) throws ServerArchipelException;
}
