package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Department;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d department.
 */
public interface IPDDepartment extends IPersistenceDelegate<Department> {

	ArrayList<Department> getAllDepartmentsForPwbWeb(long p0, long p1) throws ServerArchipelException;

	boolean isBarcodeUniquePerCustomer(long p0, String p1, long p2) throws ServerArchipelException;

	ArrayList<Department> getCollectionPerPlantDep(long p0, boolean p1, long p2) throws ServerArchipelException;

	boolean isDeliveryNoteEmail(long p0) throws ServerArchipelException;

	boolean isDepartmentDeliveredOnDate(long p0, Date p1) throws ServerArchipelException;

	Department getDepartmentForDistributionPointId(long p0) throws ServerArchipelException;

	long getDepartmentIDForWearerEmployment(long p0) throws ServerArchipelException;

	ArrayList getDepartmentOverview(long p0, int p1) throws ServerArchipelException;

	ArrayList<Department> getDepartmentsByCostCenter(long p0, long p1, long p2) throws ServerArchipelException;

	ArrayList<Department> getDepartmentsByCostCenterForWeb(long p0, long p1, long p2) throws ServerArchipelException;

	List<Department> getDepartmentsForInternalCalcAndBatchJob(long p0) throws ServerArchipelException;

	ArrayList getDepartmentsWithActiveRooms(long p0, boolean p1) throws ServerArchipelException;

	ArrayList getDepartmentsWithRooms(long p0) throws ServerArchipelException;

	long getFirstDepartmentIdForCustomer(long p0) throws ServerArchipelException;

	long getFirstDepartmentOfCustomer(long p0) throws ServerArchipelException;

	long getFirstDepartmentOfCustomer(long p0, boolean p1) throws ServerArchipelException;

	long getFirstDistribPointIdForDepartment(long p0) throws ServerArchipelException;

	ArrayList<Department> getInfoCollection(long p0, boolean p1) throws ServerArchipelException;

	ArrayList<Department> getInfoCollection(long p0, boolean p1, long p2) throws ServerArchipelException;

	ArrayList getInfoCollectionConsiderAllocationMethod(long p0, boolean p1, long p2, boolean p3, int p4, boolean p5, boolean p6) throws ServerArchipelException;

	String getLastVisitInformation(long p0) throws ServerArchipelException;

	long getNumberOfActiveDepartmentsForCustomerID(long p0) throws ServerArchipelException;

	int countDepartmentsForWebMoveEmployment(long p0, long p1) throws ServerArchipelException;

	boolean existsDepartmentOverview(long p0, int p1) throws ServerArchipelException;

	String existsDepartmentsForWebUsers(long p0, long p1) throws ServerArchipelException;

	ArrayList loadDeliveryDays(long p0) throws ServerArchipelException;

	ArrayList loadDeliveryDaysWithMerchandise(long p0, int p1) throws ServerArchipelException;

	void storeDeliveryDays(long p0, ArrayList p1) throws ServerArchipelException;

	void updateOccupancy(long p0, short p1) throws ServerArchipelException;
}
