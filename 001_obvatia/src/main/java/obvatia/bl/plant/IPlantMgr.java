/*
 * Declares the plant-side operations a caller can request: queries on employees, plants, plant
 * departments, business units, depots and routes, and calls that create, store or remove business
 * unit activities, ordering customers, prewash day definitions and financial methods. Every method
 * can throw ServerArchipelException, so a caller must handle a failed lookup or write. Many
 * results are raw ArrayList or List, so their element type is fixed by the implementation and not
 * by the signature. The generically typed methods return BusinessUnit, Depot, Plant, SpecialScan,
 * DTOEmployee or InternalBUActivities lists.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.customer.Currency;
import obvatia.bl.scan.SpecialScan;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOEmployee;
import obvatia.dto.plant.DTOServiceChargeEvent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Contract of the plant manager: plants, business units, employees and their settings.
 */
public interface IPlantMgr
{
	/**
	 * One overload takes only a plant identifier; the one below takes a SelectionCriteria instead.
	 */
	ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getRCDrivers(long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException;

	/**
	 * The three boolean flags match Employee's collectionResponsible, driver and routeManager
	 * properties. How they combine with the criteria is decided by the implementation.
	 */
	ArrayList getAllEmployees(SelectionCriteria sc, boolean collectionResponsibles, boolean drivers, boolean routeManagers) throws ServerArchipelException;

	/**
	 * Returns a single Employee for one identifier, unlike the list-returning employee queries
	 * above.
	 */
	Employee getEmployeeNameNumberDate(long employeeID) throws ServerArchipelException;

	ArrayList getAllHeadOffices() throws ServerArchipelException;

	ArrayList getDetailsAllPlants(SelectionCriteria sc) throws ServerArchipelException;

	List getAllPlantDepartments(long plantID) throws ServerArchipelException;

	ArrayList getAllFromOtherPlants(long plantID) throws ServerArchipelException;

	ArrayList getPlantDepartmentsWithBUCheck() throws ServerArchipelException;

	/**
	 * Accepts any PersistentObject rather than a typed activity, yet returns a long like the typed
	 * create methods further down.
	 */
	long addBusinessUnitActivities(PersistentObject obj) throws ServerArchipelException;

	/**
	 * Updating takes the business unit id together with the whole activity list, while deleting
	 * below takes a parent id and one id.
	 */
	void updateBusinessUnitActivities(long buID, ArrayList allActivities) throws ServerArchipelException;

	void deleteBusinessUnitActivities(long parentID, long id) throws ServerArchipelException;

	List getAllBusinessUnitActivities(long buID) throws ServerArchipelException;

	ArrayList getAllBUDefinedAsInvoiceForPlant(long plantID) throws ServerArchipelException;

	/**
	 * Bounds arrive as code strings in min and max pairs: one pair for plant codes and one for
	 * business unit codes.
	 */
	ArrayList getAllBUPerSystemUser(String minPlantCode, String maxPlantCode, String minBUCode, String maxBUCode) throws ServerArchipelException;

	boolean checkExistRoute(long id, long plantID) throws ServerArchipelException;

	ArrayList getDistrictPlantsForBU(long buID) throws ServerArchipelException;

	ArrayList getPlantsForWebUserDialog() throws ServerArchipelException;

	BusinessUnit getBusinessUnitCodeAndDesc(long buID) throws ServerArchipelException;

	BusinessUnit getBusinessUnitPerCode(String buCode) throws ServerArchipelException;

	ArrayList getAllBUDefinedForActivity(long buID) throws ServerArchipelException;

	boolean existsCostPriceListDetail(long priceListID) throws ServerArchipelException;

	List getAllPlantDepartmentFinMethod(long plantDepartmentID) throws ServerArchipelException;

	/**
	 * Follows the same pattern as the business unit activities: a full list for update, and a
	 * single financial method id for delete.
	 */
	void updatePlantDepartmentFinMethod(long plantDepartmentID, List allfinMethod) throws ServerArchipelException;

	void deletePlantDepartmentFinMethod(long plantDepartmentID, long finMethodID) throws ServerArchipelException;

	ArrayList getAllPlantPDFExports(SelectionCriteria sc) throws ServerArchipelException;

	String getPlantCodeByID(long plantID) throws ServerArchipelException;

	DTOCode getPlantCodeAndNameByID(long plantID) throws ServerArchipelException;

	ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Ordering customers use a remove, store and create set of calls. Remove works by id alone,
	 * store returns nothing, and create returns a long.
	 */
	void removeBUOrderingCustomers(long id) throws ServerArchipelException;

	void storeBUOrderingCustomers(BusinessUnitOrderingCustomer obj) throws ServerArchipelException;

	long createBUOrderingCustomers(BusinessUnitOrderingCustomer obj) throws ServerArchipelException;

	ArrayList getCollectionForBUPreWashDaysDefinitionTable(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Prewash day definitions repeat the remove, store and create set used for ordering customers.
	 */
	void removeBUPreWashsDayDefinition(long id) throws ServerArchipelException;

	void storeBUPreWashDaysDefinition(BUPreWashDaysDefinition obj) throws ServerArchipelException;

	long createBUPreWashDaysDefinition(BUPreWashDaysDefinition obj) throws ServerArchipelException;

	/**
	 * The start date is passed as a long rather than as a date type, so callers convert it before
	 * the call.
	 */
	boolean existsEFADWithSameStartDate(long startDate, long efaID) throws ServerArchipelException;

	Employee getEmployeeForSystemUser(long systemUserID) throws ServerArchipelException;

	/**
	 * Returns a Timestamp, which carries a time of day, unlike the id and list results around it.
	 */
	Timestamp getRemitBatchTimeLimitForPlantID(long plantID) throws ServerArchipelException;

	ArrayList getAllBUsForActivity(long activityID) throws ServerArchipelException;

	/**
	 * Typed result filtered by both an activity identifier and a business unit identifier.
	 */
	ArrayList<InternalBUActivities> getAllInternalBUActivities(long activityID, long buID) throws ServerArchipelException;

	boolean isDefinedInvoiceFrequencyMontlyWithCoefficient(long plantId) throws ServerArchipelException;

	List getAllMachineWashingProcesses(long machineId) throws ServerArchipelException;

	ArrayList<BusinessUnit> getAvailableBusinessUnitsForWorkflow() throws ServerArchipelException;

	<T extends GeneralUserInstructionExclPlantDep> ArrayList<T> getAvailablePlantDepartmentsForUserInstructionsExclude(T criteria) throws ServerArchipelException;

	void removeBusinessUnitPerWorkflow(long workflowID, long businessUnitID) throws ServerArchipelException;

	ArrayList<Depot> getAllDepotsForManagedStockPlant(long plantID) throws ServerArchipelException;

	ArrayList<BusinessUnit> getAllBUsManagingStockForPlant(long plantID) throws ServerArchipelException;

	boolean existSpecialScansNotDefinedInBU(long businessUnitID) throws ServerArchipelException;

	boolean existPLPCForProductAndBU(long productID, long businessUnitID) throws ServerArchipelException;

	ArrayList<SpecialScan> getAvailableSpecialScansForBU( long businessUnitID) throws ServerArchipelException;

	ArrayList<DTOEmployee> getEmployeesByName(String partialName) throws ServerArchipelException;

	boolean existDepotsForPlant(long plantID) throws ServerArchipelException;

	long getPlantIdForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	PlantDepartment getPlantDepartmentCodeAndDesc(long plantDeptID) throws ServerArchipelException;

	/**
	 * Takes an internal processing business unit identifier and returns typed Plant objects.
	 */
	List<Plant> getPlantListForInternalProcessingBusinessUnitID(long internalProcessingBUId) throws ServerArchipelException;

	/**
	 * Also takes the internal business unit identifier, but narrows the result further by plant.
	 */
	List<BusinessUnit> getProcessingBUForInternalCalcAndPlant(long internalBuID, long plantID) throws ServerArchipelException;

	/**
	 * Another per-plant depot query, alongside getAllDepotsForManagedStockPlant, which also takes
	 * a plant identifier.
	 */
	List<Depot> getAllDepotsMinimumInfoForSelectedPlant(long plantID) throws ServerArchipelException;
}
