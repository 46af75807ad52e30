/*
 * Declares the customer manager's operations that other parts call: creating and updating
 * customers, moving customers and routes between business units, web session clean-up, customer
 * charge prices, invoice budgets, and lookups for delivery days, distribution points and
 * contracts. Being an interface, it holds no state and fixes no order of calls. Every method is
 * implicitly public and abstract and declares ServerArchipelException. Several methods take or
 * return a raw ArrayList or List, so the compiler does not check element types and callers must
 * cast.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;
import obvatia.util.SelectionCriteria;
import java.util.List;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.garment.CharacteristicPredefValue;
import java.util.HashMap;

/**
 * The customer manager's methods that other parts call through the interface.
 */
public interface ICustomerMgr {

	/**
	 * Takes the customer together with its delivery points, contact persons, contracts, invoice
	 * appendixes, survey types, client delivery note remarks and special charges as raw Lists,
	 * plus the cover page, the EDI info and a service start date passed as a long. Returns a long,
	 * and the CallbackObject comes first.
	 */
	long addCustomer( CallbackObject pl, Customer customer, List deliveryPoints, List contactPersons, List contracts, List invoiceAppendixes, CustomerCoverPageInfo coverPage, List surveyTypes, List clientDelNoteRemarks, CustomerEDIInfo customerEdiInfo, long lServiceStartDate, List specialCharges, boolean autoCreateErpObjects) throws ServerArchipelException;

	/**
	 * After the customer come six arguments, five booleans and a String, so callers must keep the
	 * exact order: swapped booleans still compile.
	 */
	void updateCustomer( Customer customer, boolean updateInvFrequencyForCustomerActivities, boolean deleteGDTransactions, boolean updateArTransactions, boolean paymentTermChanged, String calledFromDialog, boolean updatePLPDforPlannedData) throws ServerArchipelException;

	void updateDepartments(ArrayList<Department> departments) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of customer ids and answers with one boolean for the whole list.
	 */
	boolean isCustomerCommMethodOrder(ArrayList customerIDs) throws ServerArchipelException;

	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	void updateCostCenterDeleteOldAddress(CostCenter obj, long prevAddressID) throws ServerArchipelException;

	/**
	 * updateMonthsPerYear and getMonthsPerYear pass the months as raw ArrayLists for one customer
	 * id; the getter also takes a year.
	 */
	void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException;

	ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException;

	boolean areCustomerMonthsDefined(long customerID, int year) throws ServerArchipelException;

	ArrayList<CustomerBudgetDefinition> getAllCustomerInvoiceBudgetsPerYear(SelectionCriteria sc) throws ServerArchipelException;

	void saveCustomerInvoiceBudgets(List<CustomerBudgetDefinition> definitions) throws ServerArchipelException;

	/**
	 * Takes the session id as a String, while webUserCustomerSelected takes a numeric session id.
	 */
	void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException;

	void webUserLoggedOff(long webUserId) throws ServerArchipelException;

	void webUserCustomerSelected(long webUserSessionId, long customerId) throws ServerArchipelException;

	long getFirstFreeCustomerNumber() throws ServerArchipelException;

	/**
	 * The overload without arguments takes no range; this one limits the search to custMin through
	 * custMax, both long.
	 */
	long getFirstFreeCustomerNumber(long custMin, long custMax) throws ServerArchipelException;

	ArrayList existsCustomersForMasterAccount(long masterAccountID) throws ServerArchipelException;

	/**
	 * transferCustomer and transferCustomerTransactional share one signature. Their last two
	 * booleans come as isProcessBU then testRun, the reverse of the route transfer methods.
	 */
	boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException;

	boolean transferCustomerTransactional(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException;

	/**
	 * Here testRun comes before isProcessBU, unlike the customer transfer methods; both are
	 * booleans, so swapping them compiles without warning.
	 */
	boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun, boolean isProcessBU) throws ServerArchipelException;

	boolean transferRouteTransactional(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun, boolean isProcessBU) throws ServerArchipelException;

	List<DistributionPoint> getDistributionPointForCustomerDelivPoint(long customerID, long delivPointID, boolean onlyActive, boolean bLoadMore) throws ServerArchipelException;

	/**
	 * Dates in this interface, such as lcutOffDate here and deliveryDate in
	 * getPLPCFinishingMethods, are passed as long values rather than date objects.
	 */
	boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID, long activityID, long invoiceBUId, long invoiceFrequencyID, long lcutOffDate) throws ServerArchipelException;

	boolean isFirstActivitiyPerCustomer(long customerID) throws ServerArchipelException;

	ArrayList<FinishingMethod> getPLPCFinishingMethods(long customerID, long productID, long sizeID, boolean checkClean, long deliveryDate) throws ServerArchipelException;

	boolean isNANNumberUnique(ProductListPerCustomer plpc, long nanNumber) throws ServerArchipelException;

	Customer loadCustomerGarmentDispenserAndLockerManagement(Customer cu) throws ServerArchipelException;

	boolean canInactivateContactPerson(long contactPersonID) throws ServerArchipelException;

	ArrayList getAllCustomersForPayBySearchFieldTable( SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * erpObjectType is an int chosen by the caller. The result has the general PersistentObject
	 * type, so callers must cast it to reach subclass members.
	 */
	PersistentObject getAbsObjectForErpObject(long erpObjectId, int erpObjectType) throws ServerArchipelException;

	List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException;

	void updateWEbUserDetails(WEBUser webuser) throws ServerArchipelException;

	int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException;

	void updateCustomerRentPriceCoefficient(long customerId, double coefficient) throws ServerArchipelException;

	ContractBillingComments getContractBillingCommentsForIDAndType(long contractID, int type) throws ServerArchipelException;

	/**
	 * Each kind of customer charge price (prep charge, label layout, cash delay, exchange charge)
	 * has a createOrUpdate method taking an ArrayList of that price type. Each also has a matching
	 * remove ForFuture method taking only the customer id.
	 */
	void createOrUpdateCustomerPrepChargePrice(ArrayList<CustomerPrepCharge> priceList) throws ServerArchipelException;

	void removeCustomerPrepChargeForFuture(long customerID) throws ServerArchipelException;

	void createOrUpdateCustomerLabelLayoutPricePrice(ArrayList<CustomerLabelLayoutPrice> priceList) throws ServerArchipelException;

	void removeCustomerLabelLayoutPriceForFuture(long customerID) throws ServerArchipelException;

	void createOrUpdateCustomerCashDelayChargePrice(ArrayList<CustomerCashDelayCharge> priceList) throws ServerArchipelException;

	void removeCustomerCashdDelayChargeForFuture(long customerID) throws ServerArchipelException;

	void createOrUpdateCustomerExchangeChargePrice(ArrayList<CustomerExchangeCharge> priceList) throws ServerArchipelException;

	void removeCustomerExchangeChargeForFuture(long customerID) throws ServerArchipelException;

	/**
	 * Returns a Contract object, not an id, despite the method name.
	 */
	Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Returns a HashMap from String to Integer for one contract id.
	 */
	HashMap<String,Integer> getComplianceRulesForContractAttribute(long contractID) throws ServerArchipelException;

	List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException;

	boolean isReturnSameContainer(long customerID) throws ServerArchipelException;

	ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria sc) throws ServerArchipelException;

	boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException;

	List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	boolean isCustomerFullPaymentOnDelivery(long customerID) throws ServerArchipelException;

	List<Day> getDeliveryDaysForCustomerAndDepartment(long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException;

	/**
	 * Takes the Customer object rather than its id, together with product, size definition and
	 * finishing method ids, and returns a long.
	 */
	long getWOCustomerRelatedID(Customer cust, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	ArrayList<ContractProduct> getAvailableContractProducts(long contractID) throws ServerArchipelException;

	boolean overlapCustomerBudgetInvLineType(long customerBudgetDefID, long customerBudgetDefStartDate, long customerBudgetDefEndDate) throws ServerArchipelException;

	boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException;

	CustomerActivities getCustomerActivityForWeighingCategory(long customerID, long weighingCategoryID) throws ServerArchipelException;

	boolean existsCAIncludeNotActivityRelCharges(long customerID) throws ServerArchipelException;

	void updateLockerFeedScanDeliveryPoint(long customerId, boolean bLockerFeedScanning) throws ServerArchipelException;

	String getDistributionPointDesc(long dpId) throws ServerArchipelException;

	DistributionPoint getDistributionPointInfo(long dpID) throws ServerArchipelException;

	void createMUASystemUser(long customerID) throws ServerArchipelException;

	boolean existsInvoicedNonGarmentMBYO(long rqaID) throws ServerArchipelException;

	CustomerExtraInfo getCustomerExtraInfo(long customerID) throws ServerArchipelException;

	boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException;

	void autoCreateCustChildObjects(Customer customer) throws ServerArchipelException;

	CharacteristicPredefValue getDefaultValueForCharacteristicID(long characteristicID) throws ServerArchipelException;

	boolean existsPackingnoteForStopID(long stopID) throws ServerArchipelException;

	ArrayList<NationalAccount> getNationalAccountsForSearchField(SelectionCriteria sc) throws ServerArchipelException;
}
