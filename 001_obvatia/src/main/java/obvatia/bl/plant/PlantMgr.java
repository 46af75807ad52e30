/*
 * Serves as a business-layer entry point for plant data: employees and their function dialogs,
 * plants, plant departments, business units and their activities, cost price lists, depots,
 * districts, ordering customers, pre-wash days, service charges and special scans. Most methods
 * pass their arguments straight to one data-access field and return its result. A few combine two
 * reads or add logic of their own, such as picking an invoice business unit, padding authorisation
 * details with one row per currency, or splitting service charges into saves and deletes. Methods
 * that write carry @AbsTransactional with doCommit = true, and some reads first call
 * Transaction.startCaching with CacheManager.OBJECTS. Dates arrive as long values and are turned
 * into dates with ABSDateUtils before they reach the data layer.
 */
package obvatia.bl.plant;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.customer.Currency;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerWorkflow;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.plant.IPDBUPreWashDaysDefinition;
import obvatia.dal.plant.IPDBUServiceChargeEvent;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.plant.IPDBusinessUnitOrderingCustomer;
import obvatia.dal.plant.IPDBusinessUnitSpecialScan;
import obvatia.dal.plant.IPDCostPriceList;
import obvatia.dal.plant.IPDCostPriceListDetail;
import obvatia.dal.plant.IPDCostPriceListPerPlant;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDDistrictPlant;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDEmployeeFunction;
import obvatia.dal.plant.IPDEmployeeFunctionAuthDef;
import obvatia.dal.plant.IPDEmployeeFunctionAuthDefDet;
import obvatia.dal.plant.IPDEmployeeFunctionDialogs;
import obvatia.dal.plant.IPDInternalBUActivities;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantCompany;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.plant.IPDPlantDepartmentFinMethod;
import obvatia.dal.plant.IPDPlantPDFExport;
import obvatia.dal.plant.IPDServiceChargeEvent;
import obvatia.dal.plant.IPDServiceTeam;
import obvatia.dal.product.IPDMachineWashingProcess;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOEmployee;
import obvatia.dto.plant.DTOServiceChargeEvent;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Spring creates the scoped proxy by subclassing this class (TARGET_CLASS), so the proxy can stand
 * in for PlantMgr itself and not only for IPlantMgr. Calls from one method of this class to
 * another, such as updatePlant(obj) to updatePlant(obj, null), do not pass through that proxy.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PlantMgr extends GenericManager implements IPlantMgr {

	
	/**
	 * Data-access objects, one per entity family. The class keeps no other state of its own, so
	 * every result comes from these objects, from superclass helpers such as genericCreate,
	 * genericGetAll, plantService and getSession, or from AppServer.
	 */
	private IPDEmployee 								pdEmployee;
	private IPDPlant 									pdPlant;	
	private IPDPlantDepartment 							pdPlantDepartment;
	private IPDDepot									pdDepot;
	private IPDBusinessUnit 							pdBusinessUnit;
	private IPDBusinessUnitActivities 					pdBusinessUnitActivities;
	private IPDServiceTeam 								pdServiceTeam;
	private IPDPlantCompany 							pdPlantCompany;
	private IPDCostPriceList 							pdCostPriceList;
	private IPDCostPriceListDetail 						pdCostPriceListDetail;
	private IPDCostPriceListPerPlant 					pdCostPriceListPerPlant;
	private IPDEmployeeFunction 						pdEmployeeFunction;
	private IPDEmployeeFunctionDialogs 					pdEmployeeFunctionDialogs;
	private IPDDistrictPlant 							pdDistrictPlant;
	private IPDPlantDepartmentFinMethod 				pdPlantDepartmentFinMethod;
	private IPDPlantPDFExport 							pdPlantPDFExport;
	private IPDBusinessUnitOrderingCustomer 			pdBusinessUnitOrderingCustomer;
	private IPDBUPreWashDaysDefinition					pdBUPreWashDaysDefinition;
	private IPDCurrency									pdCurrency;
	private IPDEmployeeFunctionAuthDefDet				pdEmployeeFunctionAuthDefDet;
	private IPDEmployeeFunctionAuthDef					pdEmployeeFunctionAuthDef;
	private IPDInternalBUActivities						pdInternalBUActivities;
	private IPDPlantInvoiceFrequency					pdPlantInvoiceFrequency;
	private IPDServiceChargeEvent						pdServiceChargeEvent;
	private IPDBUServiceChargeEvent						pdBUServiceChargeEvent;
	private IPDMachineWashingProcess					pdMachineWashingProcess;
	private IPDBusinessUnitPerWorkflow 					pdBusinessUnitPerWorkflow;
	private IPDBusinessUnitSpecialScan					pdBusinessUnitSpecialScan;
	private IPDCustomerActivities						pdCustomerActivities;
	


//_______________________________________________________________  Employee Block _______________________________________________________________//

	@Override
	public ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException{
		// Switches the current transaction to object caching before the load. Only some reads in
		// this class do this, and removing the call changes how the read uses the cache, not which
		// rows it asks for.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdEmployee.getAllEmployeesForPlant(plantID);	
	}
	
	/**
	 * Same employee list as the plant-ID overload, but the caller builds the filter in sc.
	 */
	@Override
	public ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException{
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdEmployee.getAllEmployeesForPlant(sc);	
	}

	@Override
	public ArrayList getRCDrivers(long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException {
		return pdEmployee.getRCDrivers(plantID, includeWebServiceTransfer);
	}
	/**
	 * The three role flags are passed to getCollection by position, so the order
	 * collectionResponsibles, drivers, routeManagers must stay in step if either signature
	 * changes.
	 */
	@Override
	public ArrayList getAllEmployees(SelectionCriteria sc, boolean collectionResponsibles, boolean drivers, boolean routeManagers) 
	throws ServerArchipelException{
		return pdEmployee.getCollection(sc, collectionResponsibles, drivers, routeManagers);
	}
	
	@Override
	public Employee getEmployeeNameNumberDate(long employeeID) 
	throws ServerArchipelException {
		return pdEmployee.getEmployeeNameNumberDate(employeeID);
	}

	/**
	 * onlyActiveEmployees is passed through unchanged, so the data layer decides which employees
	 * count as active.
	 */
	public ArrayList getRelatedEmployeesPerEmployeeFunction(long employeeFunctionID, boolean onlyActiveEmployees) 
	throws ServerArchipelException{
		return pdEmployeeFunction.getRelatedEmployees(employeeFunctionID, onlyActiveEmployees);
	}
	
	public ArrayList getAllDialogsPerEmployeeFunction(SelectionCriteria sc) 
	throws ServerArchipelException{
		return pdEmployeeFunctionDialogs.getCollection(sc);
	}
	
	/**
	 * Update and add below differ only in calling store versus create on the same data-access
	 * object. Both commit.
	 */
	@AbsTransactional( doCommit = true )
	public void updateEmployeeFunctionDialogs(EmployeeFunctionDialogs obj) 
	throws ServerArchipelException{
		pdEmployeeFunctionDialogs.store(obj);
	}
	
	@AbsTransactional( doCommit = true )
	public void addEmployeeFunctionDialogs(EmployeeFunctionDialogs obj) 
	throws ServerArchipelException{
		pdEmployeeFunctionDialogs.create(obj);
	}
	
	/**
	 * Builds an object that holds only the composite key, the function and the dialog, and lets
	 * load fill in the rest. The same instance is returned, so its content is whatever load finds
	 * for that key pair.
	 */
	public PersistentObject getEmployeeFunctionDialogs(long dialogID, long employeeFunctionID) 
	throws ServerArchipelException{
		EmployeeFunctionDialogs obj = new EmployeeFunctionDialogs();
		obj.setEmployeeFunction(new EmployeeFunction(employeeFunctionID));
		obj.setDialogs(new Dialogs(dialogID));
		
		pdEmployeeFunctionDialogs.load(obj);
		return obj;
	}
	
	@AbsTransactional( doCommit = true )
	public void fillDialogsPerEmployeeFunctionTable(long employeeFunctionID) 
	throws ServerArchipelException{
		// All of the fill work happens in the data layer, inside a committing transaction scoped
		// to one employee function.
		pdEmployeeFunctionDialogs.fillDialogsPerEmployeeFunctionTable(employeeFunctionID);
	}
	
	public ArrayList getDialogsForNewEmployeeFunction() 
	throws ServerArchipelException{
		// Always passes -1 as the function ID, so callers cannot ask for another function through
		// this method.
		return pdEmployeeFunctionDialogs.getDialogsForNewEmployeeFunction(-1);
	}

	
//_______________________________________________________________  Plant Block _______________________________________________________________//
	
	@AbsTransactional( doCommit = true )
	public long createPlant(PersistentObject obj, byte[] imageData)
	throws ServerArchipelException {
		// The image is attached only when bytes are given. obj must be a Plant whenever imageData
		// is non-null, or the cast throws ClassCastException. genericCreate from the superclass
		// performs the insert, and its long result is returned unchanged.
		if(imageData != null)
			((Plant)obj).setImage(imageData);
		return super.genericCreate(obj);
	}
	
	@AbsTransactional( doCommit = true )
	public void updatePlant(PersistentObject obj)
	throws ServerArchipelException {
		// Passes a null image, so the next overload skips setImage and leaves whatever image obj
		// already holds. This is a direct self-call and does not go through the proxy.
		updatePlant(obj, null);
	}
	
	@AbsTransactional( doCommit = true )
	public void updatePlant(PersistentObject obj, byte[] imageData)
	throws ServerArchipelException {
		// Same cast rule as createPlant: a non-null imageData requires obj to be a Plant.
		if(imageData != null)
			((Plant)obj).setImage(imageData);
		
		// The update itself is done by plantService, which receives obj after the image has been
		// set on it.
		plantService.updatePlant(obj);
	}
	
	@Override
	public ArrayList getAllHeadOffices() throws ServerArchipelException {
		// Head offices come from getInfoCollection called with true.
		return pdPlant.getInfoCollection(true);
	}
	
	@Override
	public ArrayList getDetailsAllPlants(SelectionCriteria sc) throws ServerArchipelException {
		// Caches objects before loading every plant that matches sc.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdPlant.getCollection(sc);
	}
	
	@Override
	public List getAllPlantDepartments(long plantID) throws ServerArchipelException {
		return pdPlantDepartment.loadAll(plantID);
	}

	
	/**
	 * This method return all Plant Departments as combo for the specific Plant that send like parameter.
	 * 
	 * @param plantID - The plant that you want to get all plant departments
	 * @return ArrayList <PlantDepartment>
	 * @throws ServerArchipelException
	 */
	public ArrayList<PlantDepartment> getAllPlantDepartmentsForCombo(long plantID) throws ServerArchipelException {
		return pdPlantDepartment.loadAllForCombo(plantID);
	}
	
	@Override
	public ArrayList getAllFromOtherPlants(long plantID) throws ServerArchipelException {
		return pdPlantDepartment.getAllFromOtherPlants(plantID);
	}

	@Override
	public ArrayList getPlantDepartmentsWithBUCheck() throws ServerArchipelException {
		return pdPlantDepartment.loadAllWithBUCheck();
	}
	
//	BUSINESS UNIT ACITVITIES
	@AbsTransactional( doCommit = true )
	@Override
	public long addBusinessUnitActivities(PersistentObject obj) throws ServerArchipelException {
		// obj must be a BusinessUnitActivities, or the cast fails before anything is written. The
		// long returned by create is passed back to the caller.
		return pdBusinessUnitActivities.create((BusinessUnitActivities)obj);
	}

	@AbsTransactional( doCommit = true )
	public void updateBusinessUnitActivity(PersistentObject obj, long parentID) throws ServerArchipelException {
		// Unlike add, update takes the parent business unit ID as a separate argument and passes
		// it with the activity to storeBusinessUnitActivities.
		pdBusinessUnitActivities.storeBusinessUnitActivities((BusinessUnitActivities)obj, parentID);
		
	}

	public PersistentObject getBusinessUnitActivity(long activityID, long parentID) throws ServerArchipelException {
		// An activity is addressed by its own ID and its parent business unit ID together.
		return pdBusinessUnitActivities.loadBUA(activityID, parentID);
	}
	
	@Override
	@AbsTransactional( doCommit = true )
	public void updateBusinessUnitActivities(long buID, ArrayList allActivities) throws ServerArchipelException {
		// The whole activity list for one business unit goes to storeAll in a single committing
		// call.
		pdBusinessUnitActivities.storeAll(buID, allActivities);
		
	}

	@Override
	@AbsTransactional( doCommit = true )
	public void deleteBusinessUnitActivities(long parentID, long id) throws ServerArchipelException {
		// Argument order is parentID, then id, matching removeBusinessUnitActivities.
		pdBusinessUnitActivities.removeBusinessUnitActivities(parentID, id);
	}

	@Override
	public List getAllBusinessUnitActivities(long buID) throws ServerArchipelException {
		return pdBusinessUnitActivities.loadAll(buID);
	}
	
	public ArrayList getAllBusinessUnitActivitiesForCombo(long businessUnitID) throws ServerArchipelException { 
		// Uses getAllBusinessUnitActivities rather than loadAll, so this combo list and
		// getAllBusinessUnitActivities(long) come from separate data-access methods.
		return pdBusinessUnitActivities.getAllBusinessUnitActivities(businessUnitID);
	}
	
	@Override
	public ArrayList getAllBUDefinedAsInvoiceForPlant(long plantID) throws ServerArchipelException {
		return pdBusinessUnit.getAllBUDefinedAsInvoiceForPlant(plantID);
		
	}
	
	public ArrayList<BusinessUnit>getBusinessUnitPerSystemUser() throws ServerArchipelException{
		// Scoped to the plant IDs in the current license from AppServer. This method and
		// getBusinessUnitPerSystemUserCheckOR differ only in the boolean passed: false here, true
		// there.
		return pdBusinessUnit.getCollectionPerSystemUser(false, AppServer.getInstance().getAllPlantIDsInLicense());
	}

	
	public List<BusinessUnit> getAllBusinessUnitsPerCurrentLicense() throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Builds criteria with an IN condition on plantID over every licensed plant ID, so
		// business units of plants outside the license are not returned.
		sc.addCondition("plantID", SelectionCriteria.IN, AppServer.getInstance().getAllPlantIDsInLicense(), 9);
		return pdBusinessUnit.getCollection(sc);
	}
	
	public ArrayList getBusinessUnitPerSystemUserCheckOR() throws ServerArchipelException{
		return pdBusinessUnit.getCollectionPerSystemUser(true, AppServer.getInstance().getAllPlantIDsInLicense());
	}
	
	public List<BusinessUnit> getBusinessUnitPerSystemUserForSelectionField() throws ServerArchipelException{
		// Also license-scoped; only the list of licensed plant IDs is passed, with no flag.
		return pdBusinessUnit.getCollectionPerSystemUserForSelectionField(AppServer.getInstance().getAllPlantIDsInLicense());
	}
	
	public ArrayList<BusinessUnit> getBusinessUnitPerSystemUserAndPlant(long plantID) throws ServerArchipelException{
		// Unlike the variants above, no license plant list is passed, only the single plant ID.
		return pdBusinessUnit.getCollectionPerSystemUserAndPlant(plantID);
	}
	
	@Override
	public ArrayList getAllBUPerSystemUser(String minPlantCode, String maxPlantCode, String minBUCode, String maxBUCode)throws ServerArchipelException {
		return pdBusinessUnit.getAllBUPerSystemUser(minPlantCode,maxPlantCode, minBUCode, maxBUCode);
	}

	public PersistentObject getBusinessUnitInfo(long id) throws ServerArchipelException {
		// Creates an empty BusinessUnit with only its ID set, and loadInfo fills that same
		// instance, which is then returned.
		BusinessUnit bu = new BusinessUnit();
		bu.setID(id);
		pdBusinessUnit.loadInfo(bu);
		return bu;
	}
	
	public PersistentObject getBusinessUnitInfoAndActivities(long id) throws ServerArchipelException {
		BusinessUnit bu = new BusinessUnit();
		bu.setID(id);
		pdBusinessUnit.loadInfo(bu);
		// A second read after loadInfo: the activities are looked up by bu.getID() and attached,
		// so callers get info and activities in one object.
		bu.setAllActivities(pdBusinessUnitActivities.loadAll(bu.getID()));
		return bu;
	}
	
	@AbsTransactional( doCommit = true )
	public void createSequenceAndUpdateBU(String sequenceName, long minSeqValue, long maxSeqValue, BusinessUnit bu) throws ServerArchipelException{
		// Refuses to run while PlantService reports the sequence locked for this business unit, so
		// nothing is stored in that case. The same resource-bundle message is used for both
		// exception arguments.
		if (PlantService.isBUSequenceLocked(bu, sequenceName))
		{
			throw new ServerArchipelException( getResourceBundle().getString("msgThere_is_a_generation"), 
											   getResourceBundle().getString("msgThere_is_a_generation"));
		}
		
		// bu is stored before the sequence is created, and the sequence name is tied to
		// bu.getCode() as it stands at that point, within the range minSeqValue to maxSeqValue.
		pdBusinessUnit.store(bu);
		pdBusinessUnit.createSequence(sequenceName, bu.getCode(), minSeqValue, maxSeqValue);
		
	}

	public ArrayList<Plant>getCollectionPerSystemUser() throws ServerArchipelException{
		return pdPlant.getCollectionPerSystemUser();
	}
	
	/**
	 * Overload that passes checkforservicingBU through, while the no-argument version calls the
	 * data layer's own no-argument method.
	 */
	public ArrayList getCollectionPerSystemUser(boolean checkforservicingBU) throws ServerArchipelException{
		return pdPlant.getCollectionPerSystemUser(checkforservicingBU);
	}
	
	public boolean hasSequences(String buCode) throws ServerArchipelException {
		// Looks the business unit up by its code, not by ID.
		return pdBusinessUnit.hasSequences(buCode);
	}

	public List getAllPlantCompanys(long plantID) throws ServerArchipelException {
		return pdPlantCompany.loadAll(plantID);
	}

	
//	COSTPRICE LIST
	
	public PersistentObject getCostPriceList(long id) throws ServerArchipelException {
		// Two reads into one object: header info first, then details, with false passed for the
		// details load.
		CostPriceList costPriceList = new CostPriceList();
		costPriceList.setID(id);
		pdCostPriceList.loadInfo(costPriceList);
		pdCostPriceList.loadCostPriceListDetails(costPriceList, false);
		return costPriceList;
	}

	@SuppressWarnings("unchecked")
	public ArrayList getAllCostPriceLists(int priceType) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("pricetype", SelectionCriteria.EQUAL, priceType, 9);
		// genericGetAll returns a general collection, and the cast to a raw ArrayList is why
		// unchecked warnings are suppressed.
		return (ArrayList)genericGetAll(sc, CostPriceList.class);
	}

	@SuppressWarnings("unchecked")
	public ArrayList getAllInUseByCostPriceList(long costPriceListID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("costPriceList", SelectionCriteria.EQUAL, costPriceListID, 9);
		// Lists the per-plant assignments that reference the given cost price list.
		return (ArrayList)genericGetAll(sc, CostPriceListPerPlant.class);
	}

	@SuppressWarnings("unchecked")
	public ArrayList getAllCostPriceListPerPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException {
		// Adds the plant condition to the caller's own sc, so that object still carries it after
		// the call and would filter on this plant if reused.
		sc.addCondition("plant", SelectionCriteria.EQUAL, plantID, 9);
		return (ArrayList)genericGetAll(sc, CostPriceListPerPlant.class);
	}

	@SuppressWarnings("unchecked")
	public boolean isThereAnotherCostPriceListPerPlantCount(long costpricelistperplantID, long plantID, int priceType,
														final long costPriceListID) throws ServerArchipelException {
		// Excludes the record with costpricelistperplantID, so an assignment being edited does not
		// match itself. Example: when editing row 5 while row 7 has the same plant, price type and
		// cost price list, the result is true; if only row 5 matches, the list is empty and the
		// result is false.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("ID", SelectionCriteria.NOT_EQUAL, costpricelistperplantID, 9);
		sc.addCondition("plant", SelectionCriteria.EQUAL, plantID, 9);
		sc.addCondition("plant", SelectionCriteria.EQUAL, plantID, 9);
		sc.addCondition("priceType", SelectionCriteria.EQUAL, priceType, 9);
		sc.addCondition("costPriceList", SelectionCriteria.EQUAL, costPriceListID, 9);

		ArrayList data = (ArrayList)genericGetAll(sc, CostPriceListPerPlant.class);
		// True exactly when at least one other matching assignment exists.
		return !data.isEmpty() ? true : false;
	}
	
	@SuppressWarnings("unchecked")
	public boolean isThereAnotherCostPriceListPerPlantCount(long costpricelistperplantID, long plantID, int priceType,
														final int priority) throws ServerArchipelException {
		// Same self-exclusion, but the clash is checked on priority instead of on the cost price
		// list. The two overloads differ only in their last parameter, long versus int, so the
		// argument's static type chooses the check: an int priority selects this one, a long list
		// ID the one above.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("ID", SelectionCriteria.NOT_EQUAL, costpricelistperplantID, 9);
		sc.addCondition("plant", SelectionCriteria.EQUAL, plantID, 9);
		sc.addCondition("priceType", SelectionCriteria.EQUAL, priceType, 9);
		sc.addCondition("priority", SelectionCriteria.EQUAL, priority, 9);

		ArrayList data = (ArrayList)genericGetAll(sc, CostPriceListPerPlant.class);
		return !data.isEmpty() ? true : false;
	}
	
	public CostPriceListDetail getCostPriceListDetail(long plantID, long productID, long sizeDefinitionID,long finishingMethodID, long date, int priceType) 
	throws ServerArchipelException {
		// date is a long converted with ABSDateUtils.fromLongToDate before the lookup. The IDs and
		// the price type are passed unchanged.
		return pdCostPriceListPerPlant.getCostPriceListDetail(plantID, productID, sizeDefinitionID, finishingMethodID, ABSDateUtils.fromLongToDate(date), priceType);
	}

//_______________________________________________________________ DEPARTMENTS BLOCK _______________________________________________________________//

	public List<PlantDepartment> getAllPlantDepartmentPerCustomer(long customerID) throws ServerArchipelException {
		return pdPlantDepartment.getAllPlantDepartmentPerCustomer(customerID);
	}

	
//_______________________________________________________________  DEPOT BLOCKs _______________________________________________________________//

	public ArrayList getAllDepotsPerSystemUser() throws ServerArchipelException {
		return pdDepot.getAllDepotsPerSystemUser();
	}

	public ArrayList getAllDepotsForDay(long dayID, long plantID,boolean isPackingDay)  throws ServerArchipelException {
		// isPackingDay is passed through, so the same call serves both kinds of day for one plant.
		return pdDepot.getAllDepotsForDay(dayID, plantID,isPackingDay);
	}
	 
	public ArrayList getAllDepotsPerBU(long selectedBusinessUnitID) throws ServerArchipelException {
		return pdDepot.getAllDepotsPerBU(selectedBusinessUnitID);
	}
	
//_______________________________________________________________  OVERVIEWS BLOCK _______________________________________________________________//

	public ArrayList getDetailsEmployeesForSearchField(SelectionCriteria sc, String dialogCode) throws ServerArchipelException {
		// The data layer builds the result for the given dialog code together with sc.
		return pdEmployee.dynamicGetCollection(sc, dialogCode);
	}

	public ArrayList getAllEmployeesForSearchField(CallbackObject pl, SelectionCriteria sc, String dialogCode) throws ServerArchipelException {
		// Only sc and dialogCode reach the data layer.
		return pdEmployee.getCollectionForSearchField(sc, dialogCode);
	}
	
//_______________________________________________________________  SPECIALISED METHODS _______________________________________________________________//

	public Plant getPlantForEmployeeAndWorkspot(long plantID, long employeeNumber, int workspotType, long employeeID) throws ServerArchipelException {
		// Both employeeNumber and employeeID are passed, along with the workspot type, for the
		// data layer to resolve the plant.
		return pdEmployee.getPlantForEmployeeAndWorkspot(plantID, employeeNumber,workspotType,employeeID);
	}
	public long checkEmployeeDialog(String employeeNumber, long plantId, long theDate, String dialogCode) throws ServerArchipelException {
		// employeeNumber arrives as a String and theDate as a long, which is converted through
		// ABSDateUtils. The long result comes straight from the data layer.
		return pdEmployee.checkEmployeeDialog(employeeNumber,plantId,ABSDateUtils.fromLongToDate(theDate),dialogCode);
	}

	public ArrayList getAllDistrictPlants(SelectionCriteria sc) throws ServerArchipelException {
		// Caches objects before loading the district list that matches sc.
		Transaction.startCaching(CacheManager.OBJECTS); 
		return pdDistrictPlant.getCollection(sc);
	}
	
	public PersistentObject getDistrictPlant(long id, long plantID) throws ServerArchipelException {
		// The key is the district ID plus its plant. A Plant holding only plantID is attached
		// before load fills the object in place.
		DistrictPlant districtPlant = new DistrictPlant();
		districtPlant.setID(id);
		districtPlant.setPlant(new Plant(plantID));
		pdDistrictPlant.load(districtPlant);
		return districtPlant;
	}
	
	@AbsTransactional( doCommit = true )
	public long addDistrictPlant(DistrictPlant obj) throws ServerArchipelException {
		return pdDistrictPlant.create(obj);
	}
	
	@AbsTransactional( doCommit = true )
	public void updateDistrictPlant(DistrictPlant obj) throws ServerArchipelException {
		pdDistrictPlant.store(obj);
	}
	
	@AbsTransactional( doCommit = true )
	public void deleteDistrictPlant(long id, long plantID) throws ServerArchipelException {
		// Deletes by the same (id, plantID) pair used for loading.
		pdDistrictPlant.removeDistrictPlant(id, plantID);
	}

	@Override
	public boolean checkExistRoute(long id, long plantID) throws ServerArchipelException {
		return pdDistrictPlant.checkExistRoute(id, plantID);
	}

	@Override
	public ArrayList getDistrictPlantsForBU(long buID) throws ServerArchipelException {
		return pdDistrictPlant.getDistrictPlantsForBU(buID);
	}

	public ArrayList getAllPlantDepForCustomersDefOrProcBU(long custID)throws ServerArchipelException{
		return pdPlantDepartment.getAllPlantDepForCustomersDefOrProcBU(custID);
	}

	@Override
	public ArrayList getPlantsForWebUserDialog() throws ServerArchipelException {
		return pdPlant.getPlantsForWebUserDialog();
	}

	@Override
	public BusinessUnit getBusinessUnitCodeAndDesc(long buID) throws ServerArchipelException {
		// Two queries: code and description first, then isInquiryAllowed sets the switchboard
		// inquiry flag on the object that is returned.
		BusinessUnit bu = pdBusinessUnit.getBusinessUnitCodeAndDesc(buID);
		bu.setInquiryAllowedForSwitchboard(pdBusinessUnit.isInquiryAllowed(buID));		
		return bu; 
	}
	
	@Override
	public BusinessUnit getBusinessUnitPerCode(String buCode) throws ServerArchipelException {
		// Resolves the code to an ID through HelperService, using table BUSINESSUNIT, column CODE
		// and key column BUSINESSUNIT_ID. A new BusinessUnit with that ID is then filled by
		// loadInfo.
		long buID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", buCode);
		BusinessUnit bu = new BusinessUnit(buID);
		pdBusinessUnit.loadInfo(bu);
		return bu;
	}

	@Override
	public ArrayList getAllBUDefinedForActivity(long buID) throws ServerArchipelException {
		return pdBusinessUnit.getAllBUDefinedForActivity(buID);
	}

	public ArrayList getAllBUsManagingStockForSysUser() throws ServerArchipelException {
		return pdBusinessUnit.getAllBUsManagingStockForSysUser();
	}

	@Override
	public boolean existsCostPriceListDetail(long priceListID) throws ServerArchipelException {
		return pdCostPriceListDetail.existsCostPriceListDetail(priceListID);
	}

	public ArrayList getAllServiceTeamsForCustomersBU(long customerID, long defaultBusinessUnitID) throws ServerArchipelException {
		return pdServiceTeam.getAllServiceTeamsForCustomersBU(customerID,defaultBusinessUnitID);
	}
	
	@Override
	public List getAllPlantDepartmentFinMethod(long plantDepartmentID) throws ServerArchipelException {
		return pdPlantDepartmentFinMethod.loadAll(plantDepartmentID);
	}
	
	@Override
	@AbsTransactional( doCommit = true )
	public void updatePlantDepartmentFinMethod(long plantDepartmentID, List allfinMethod) throws ServerArchipelException {
		// Every finishing method of one plant department goes to storeAll in one committing call.
		pdPlantDepartmentFinMethod.storeAll(plantDepartmentID, allfinMethod);		
	}
	
	@Override
	@AbsTransactional( doCommit = true )
	public void deletePlantDepartmentFinMethod(long plantDepartmentID, long finMethodID) throws ServerArchipelException {
		// A single finishing method is removed by the department ID together with the
		// finishing-method ID.
		pdPlantDepartmentFinMethod.removePlantDepartmentFinMethod(plantDepartmentID,finMethodID);
	}

	@Override
	public ArrayList getAllPlantPDFExports(SelectionCriteria sc) throws ServerArchipelException {
		return pdPlantPDFExport.getCollection(sc);
	}

	public ArrayList getAllScrutinyMinNominal(long businessUnitID) throws ServerArchipelException {
		return pdBusinessUnit.getAllScrutinyMinNominal(businessUnitID);
	}
	
	public ArrayList getBUsFromCustomerActivities(long customerID)throws ServerArchipelException { 
		return pdBusinessUnit.getBUsFromCustomerActivities(customerID);
	}
	
	public ArrayList getBUsForResidentialRent(long customerID, long productID) throws ServerArchipelException {
		return pdBusinessUnit.getBUsForResidentialRent(customerID, productID);
	}
	
	public ArrayList getProcessingBUsFromCustomerActivities(long customerID,long internalBUID, boolean checkDefaultBU) throws ServerArchipelException {
		return pdBusinessUnit.getProcessingBUsFromCustomerActivities(customerID, internalBUID, checkDefaultBU);
	}

	public ArrayList getInternalBUsFromCustomerActivities(long customerID,long processingBUID, boolean checkDefaultBU) throws ServerArchipelException {
		return pdBusinessUnit.getInternalBUsFromCustomerActivities(customerID, processingBUID, checkDefaultBU);
	}
	
	public BusinessUnit getInvoiceBusinessUnitByProcessingAndInternalBUs(long customerID, long processingBUID, long internalBUID) 
	throws ServerArchipelException {		
		// The trailing true is passed to the data layer with the customer, processing and internal
		// business unit IDs.
		ArrayList<BusinessUnit> invoiceBUs = pdBusinessUnit.getInvoiceBUsFromCustomerActivities(customerID, processingBUID, internalBUID, true);
		// A null or empty list yields null, so callers must handle a missing invoice business
		// unit.
		if(invoiceBUs != null && !invoiceBUs.isEmpty()){
			// A single candidate is returned without consulting the session.
			if(invoiceBUs.size() == 1)
				return invoiceBUs.get(0);
			else{
				for (BusinessUnit bu : invoiceBUs) {
					// With several candidates, the session's current business unit is preferred,
					// matched by ID. Example: candidates [BU 3, BU 8] with current BU 8 returns BU
					// 8.
					if(bu.getID() == getSession().getCurrentBusinessUnit().getID())
						return bu;
				}
				// No candidate matches the current business unit: falls back to the first in list
				// order. Example: candidates [BU 3, BU 8] with current BU 5 returns BU 3.
				return invoiceBUs.get(0);
			}
				
		}else 
			return null;	
	}

	@Override
	public String getPlantCodeByID(long plantID) throws ServerArchipelException {
		return pdPlant.getPlantCodeByID(plantID);
	}

	@Override
	public DTOCode getPlantCodeAndNameByID(long plantID) throws ServerArchipelException {
		return pdPlant.getPlantCodeAndNameByID(plantID);
	}

	@Override
	public ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException {
		return pdBusinessUnitOrderingCustomer.getCollectionForBUOrderingCustomersTable(sc);
	}

	@Override
	@AbsTransactional( doCommit = true )
	public void removeBUOrderingCustomers(long id) throws ServerArchipelException {
		// Removes an ordering-customer row by its ID alone.
		pdBusinessUnitOrderingCustomer.remove(id);
		
	}

	@Override
	@AbsTransactional( doCommit = true )
	public void storeBUOrderingCustomers(BusinessUnitOrderingCustomer obj) throws ServerArchipelException {
		pdBusinessUnitOrderingCustomer.store(obj);
		
	}

	@Override
	@AbsTransactional( doCommit = true )
	public long createBUOrderingCustomers(BusinessUnitOrderingCustomer obj) throws ServerArchipelException {
		// The value create returns is not used; the ID is read from obj afterwards, so the caller
		// gets whatever ID obj holds once create returns.
		pdBusinessUnitOrderingCustomer.create(obj);
		return obj.getID();
	}
	
	
	@Override
	public ArrayList getCollectionForBUPreWashDaysDefinitionTable(SelectionCriteria sc) throws ServerArchipelException {
		return pdBUPreWashDaysDefinition.getCollection(sc);
	}
	
	@Override
	@AbsTransactional( doCommit = true )
	public void removeBUPreWashsDayDefinition(long id) throws ServerArchipelException {
		// Removes a pre-wash days definition by its ID alone.
		pdBUPreWashDaysDefinition.remove(id);		
	}

	@Override
	@AbsTransactional( doCommit = true )
	public void storeBUPreWashDaysDefinition(BUPreWashDaysDefinition obj) throws ServerArchipelException {
		pdBUPreWashDaysDefinition.store(obj);
	}

	@Override
	@AbsTransactional( doCommit = true )
	public long createBUPreWashDaysDefinition(BUPreWashDaysDefinition obj) throws ServerArchipelException {
		// Same pattern as createBUOrderingCustomers: the returned ID comes from obj after create.
		pdBUPreWashDaysDefinition.create(obj);
		return obj.getID();
	}
	
	@Override
	public boolean existsEFADWithSameStartDate(long startDate, long efaID) throws ServerArchipelException {
		// startDate arrives as a long and is converted through ABSDateUtils. efaID is passed as
		// given.
		return pdEmployeeFunctionAuthDef.existsEFADWithSameStartDate(ABSDateUtils.fromLongToDate(startDate), efaID);
	}
	
	public ArrayList<EmployeeFunctionAuthDefDet> getAllEmployeeFunctionsAuthDefDet(SelectionCriteria sc) throws ServerArchipelException{
		// Pads the stored details so that the result holds one row per currency. Stored rows keep
		// their order, and a placeholder is appended for each currency without one.
		ArrayList<EmployeeFunctionAuthDefDet> efaddList = pdEmployeeFunctionAuthDefDet.getCollection(sc);
		ArrayList<Currency> currencyList = pdCurrency.getCollection(null);
		boolean exists;
		for (Currency currency : currencyList) {
			exists = false;
			if(efaddList != null && !efaddList.isEmpty()){
				for (EmployeeFunctionAuthDefDet efadd : efaddList) {
					// Currencies are matched by ID. Example: currencies A, B, C with a stored
					// detail only for B gives [B, new A, new C].
					if(currency.getID() == efadd.getCurrency().getID()){
						exists = true;
						break;
					}
				}				
			}
			if(!exists){
				// Placeholders get ID -1 and carry only their currency, which lets callers tell
				// them from stored rows.
				EmployeeFunctionAuthDefDet rec = new EmployeeFunctionAuthDefDet(-1);
				rec.setCurrency(currency);
				efaddList.add(rec);
			}
		}
		return efaddList;
	}
	
	public ArrayList<BusinessUnit> getCollectionForComboSubcontractor(int subcontractorValue) throws ServerArchipelException {
		try {
			return pdBusinessUnit.getCollectionForComboSubcontractor(subcontractorValue);
		} catch (Exception e) {
			// Any exception is passed to ExceptionHandlerServer.handle with true and then
			// swallowed, so callers receive null instead of an exception.
			ExceptionHandlerServer.handle(e, true);
			return null;
		}
	}

	@Override
	public Employee getEmployeeForSystemUser(long systemUserID) throws ServerArchipelException {
		return pdEmployee.getEmployeeForSystemUser(systemUserID);
	}

	
	@Override
	public Timestamp getRemitBatchTimeLimitForPlantID(long plantID) throws ServerArchipelException {
		// Returns the remit batch time limit for the plant as a Timestamp straight from the data
		// layer.
		return pdPlant.getRemitBatchTimeLimitForPlantID(plantID);
	}

	@Override
	public ArrayList getAllBUsForActivity(long activityID) throws ServerArchipelException {
		return pdBusinessUnit.getAllBUsForActivity(activityID);
	}
	
	@Override
	public ArrayList<InternalBUActivities> getAllInternalBUActivities(long activityID, long buID) throws ServerArchipelException{
		// Internal business unit activities are filtered by both activity and business unit.
		return pdInternalBUActivities.getAllInternalBUActivitiesForActivityAndBU(activityID, buID);
	}

	@Override
	public boolean isDefinedInvoiceFrequencyMontlyWithCoefficient(long plantId) throws ServerArchipelException {		
		return pdPlantInvoiceFrequency.isDefinedInvoiceFrequencyMontlyWithCoefficient(plantId);
	}
	
	public ArrayList<DTOServiceChargeEvent> getServiceChargeEventsForBU(long buID) throws ServerArchipelException{
		return pdServiceChargeEvent.getServiceChargeEventsForBU(buID);
	}
	
	@AbsTransactional( doCommit = true )
	public void processServiceCharges(ArrayList<DTOServiceChargeEvent> dtoServiceChargeEvents, long buID)throws ServerArchipelException{
		// Collects the events to save while deciding per DTO whether to keep or delete.
		ArrayList <BUServiceChargeEvent> buServiceChargeEventsList = new ArrayList<BUServiceChargeEvent>();
		BUServiceChargeEvent buServiceChargeEvent;
		for (DTOServiceChargeEvent dtoServiceChargeEvent : dtoServiceChargeEvents) {
			// A DTO that carries a business-unit event is kept for saving, and the delete check
			// below is skipped for it.
			if(dtoServiceChargeEvent.getBuServiceChargeEvent() != null){
				buServiceChargeEventsList.add(dtoServiceChargeEvent.getBuServiceChargeEvent());
				continue;
			}
			// A DTO without an attached event means the event is not wanted for this business
			// unit, so any stored row for (buID, event ID) is looked up.
			buServiceChargeEvent = pdBUServiceChargeEvent.getBUServiceCharge(buID, dtoServiceChargeEvent.getID());
			if(buServiceChargeEvent != null){
				// Only rows that exist are deleted, so a DTO with neither a stored row nor an
				// attached event changes nothing. Example: event 1 with an attached BU event is
				// saved; event 2 without one but with a stored row is deleted.
				pdBUServiceChargeEvent.deteleBUServiceChargeEvent(buID, dtoServiceChargeEvent.getID());
			}
		}
		// Runs once after the loop with every collected event, and is called with an empty list
		// when no DTO carried an event.
		pdBUServiceChargeEvent.saveOrUpdateBUServiceCharge(buServiceChargeEventsList);
	}

	@Override
	public List getAllMachineWashingProcesses(long machineId) throws ServerArchipelException {
		
		return pdMachineWashingProcess.loadAll(machineId);
	}
	
	@Override
	public ArrayList<BusinessUnit> getAvailableBusinessUnitsForWorkflow() throws ServerArchipelException{
		return pdBusinessUnit.getAvailableBusinessUnitsForWorkflow();
	}
	
	@Override
	public <T extends GeneralUserInstructionExclPlantDep> ArrayList<T> getAvailablePlantDepartmentsForUserInstructionsExclude(T criteria) throws ServerArchipelException{
		// The result list has the same element type T as the criteria object passed in.
		return pdPlantDepartment.getAvailablePlantDepartmentsForUserInstractionsExclude(criteria);
	}
	
	@Override
	@AbsTransactional( doCommit = true )
	public void removeBusinessUnitPerWorkflow(long workflowID, long businessUnitID) throws ServerArchipelException{
		// Removes one link, addressed by the workflow ID and the business unit ID together.
		pdBusinessUnitPerWorkflow.removeBusinessUnitPerWorkflow(workflowID, businessUnitID);
	}
	
	@Override
	public ArrayList<Depot> getAllDepotsForManagedStockPlant(long plantID) throws ServerArchipelException {
		return pdDepot.getAllDepotsForManagedStockPlant(plantID);
	}
	
	@Override
	public ArrayList<BusinessUnit> getAllBUsManagingStockForPlant(long plantID)throws ServerArchipelException{
		return pdBusinessUnit.getAllBUsManagingStockForPlant(plantID);
	}
	
	
	@Override
	public boolean existSpecialScansNotDefinedInBU(long businessUnitID) throws ServerArchipelException{
		// Checks whether special scans exist that are not defined for this business unit.
		return pdBusinessUnitSpecialScan.existSpecialScansNotDefinedInBU(businessUnitID);
	}
	
	
	
	@Override
	public boolean existPLPCForProductAndBU(long productID, long businessUnitID)throws ServerArchipelException{
		// The check is keyed by product and business unit together.
		return pdBusinessUnitSpecialScan.existPLPCForProductAndBU(productID, businessUnitID);
	}

	@Override
	public ArrayList<SpecialScan> getAvailableSpecialScansForBU(
			long businessUnitID) throws ServerArchipelException {
		return pdBusinessUnitSpecialScan.getAvailableSpecialScansForBU(businessUnitID);
	}
	
	@AbsTransactional( doCommit = true )
	public void updateBusinessUnitAndORDepositLocations(BusinessUnit bu, String oldDepositLocationSterile, String oldDepositLocationNonSterile, boolean updatORLocations) 
	throws ServerArchipelException{
		// plantService receives the business unit together with the old sterile and non-sterile
		// deposit locations; updatORLocations is passed along as given.
		plantService.updateBusinessUnitAndORDepositLocations(bu, oldDepositLocationSterile, oldDepositLocationNonSterile, updatORLocations);
	}
	
	@Override
	public ArrayList<DTOEmployee> getEmployeesByName(String partialName) throws ServerArchipelException {
		// The partial name goes to the data layer unchanged, and the results come back as
		// DTOEmployee objects.
		return pdEmployee.getEmployeesByName(partialName);
	}

	@Override
	public boolean existDepotsForPlant(long plantID) throws ServerArchipelException {
		return pdDepot.existDepotsForPlant(plantID);
	}

	@Override
	public long getPlantIdForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		// Resolves the owning plant of a business unit by ID only.
		return pdBusinessUnit.getPlantIdForBusinessUnitId(businessUnitID);
	}
	
	@Override
	public PlantDepartment getPlantDepartmentCodeAndDesc(long plantDeptID) throws ServerArchipelException {
		// Returns a PlantDepartment carrying its code and description.
		return pdPlantDepartment.getPlantDepartmentCodeAndDesc(plantDeptID);
	}
	
	@Override
	public List<Plant> getPlantListForInternalProcessingBusinessUnitID(long internalProcessingBUId) throws ServerArchipelException {
		// Plants are looked up through internal business unit activities for the given internal
		// processing business unit.
		return pdInternalBUActivities.getPlantListForInternalProcessingBusinessUnitID(internalProcessingBUId);
	}

	@Override
	public List<BusinessUnit> getProcessingBUForInternalCalcAndPlant(long internalBuID, long plantID) throws ServerArchipelException {
		// The lookup goes through customer activities rather than the business-unit data object.
		return pdCustomerActivities.getProcessingBUForInternalCalcAndPlant(internalBuID, plantID);
	}

	@Override
	public List<Depot> getAllDepotsMinimumInfoForSelectedPlant(long plantID) throws ServerArchipelException {
		// Returns depots of the plant with minimal information, as the data layer defines it.
		return pdDepot.getAllDepotsMinimumInfoForSelectedPlant(plantID);
	}

}
