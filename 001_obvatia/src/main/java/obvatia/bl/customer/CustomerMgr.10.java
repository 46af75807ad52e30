package obvatia.bl.customer;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.garment.Budget2;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerBudgetDefInvoiceLineType;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDImpContractPO;
import obvatia.dal.customer.IPDImpContractPOInvLineType;
import obvatia.dal.customer.IPDNoBudgetDepartment;
import obvatia.dal.customer.IPDPatientDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.garment.IPDBudget2;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.delivery.DTORoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	private IPDCustomer pdCustomer;
	private IPDCostCenter pdCostCenter;
	private IPDDeliveryPoint pdDeliveryPoint;

	private IPDDistributionPoint pdDistributionPoint;

	private IPDCustomerActivities pdCustomerActivities;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDPatientDay pdPatientDay; 

	private IPDWEBUser pdWEBUser;  
	private IPDWEBUserCustomer pdWEBUserCustomer;


	private IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDContractPurchaseOrder pdContractPurchaseOrder;

	private IPDInvoiceHeader pdInvoiceheader;

	private IPDBusinessUnit pdBusinessUnit;

	private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer; 

	private IPDCustomerInternetOptions pdCustomerInternetOptions;

	private IPDImpContractPOInvLineType pdImpContractPOInvLineType;
	private IPDImpContractPO pdImpContractPO;



	private IPDStop pdStop;


	private IPDNoBudgetDepartment pdNoBudgetDepartment;
	private IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
	private IPDWebUserDialog pdWebUserDialog;
	private IPDReasonCode pdReasonCode;
	private IPDCustomerBudgetDefInvoiceLineType pdCustomerBudgetDefInvoiceLineType;

	private IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;

	private IPDBudget2 pdBudget2;


	public ProductListPerCustomer loadPLPForWeb(long productID, long sizeID, long fmID, long customerID) throws ServerArchipelException{
		return pdProductListPerCustomer.loadPLPForWeb(productID, sizeID, fmID, customerID);
	}

	public ArrayList getCustomersWithSpecialScan(long batchID) throws ServerArchipelException{
		return pdCustomer.getCustomersWithSpecialScan(batchID);
	}


	public ArrayList<NoBudgetDepartment> getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException {
		return pdNoBudgetDepartment.getAllBudgetsOrNoBudgetsDepartment(sc);
	}

	/**
	 * The bounds arrive as longs and are converted to java.sql.Date before the lookup.
	 */
	public boolean existsCustomerBudgetDefForCust(long customerID, long lstartDate, long lendDate) throws ServerArchipelException {
		Date startDate = ABSDateUtils.fromLongToDate(lstartDate);
		Date endDate = ABSDateUtils.fromLongToDate(lendDate);
		return pdCustomerBudgetDefinition.existsCustomerBudgetDefForCust(customerID, startDate, endDate);

	}
	public ArrayList getAllCustomerBudgetDefinition(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerBudgetDefinition.getCollection(sc);
	}

	public boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerBudgetDefinition.existCustomerBudgetUnit(sc);

	}

	public boolean existsCustomersForLockerMainCustomer(long customerID) throws ServerArchipelException{
		return pdCustomer.existsCustomersForLockerMainCustomer(customerID);
	}

	public ArrayList getAllDistributionPointsForDeliveryPoint(long deliveryPointID) throws ServerArchipelException{
		return pdDistributionPoint.getAllDistributionPointsForDeliveryPoint(deliveryPointID);
	}
	public ArrayList getAllDistributionPointsForCustomer(long customerID) throws ServerArchipelException{
		return pdDistributionPoint.getAllDistributionPointsForCustomer(customerID);
	}
	public ArrayList getAllDistributionPointsForCustomer(long customerID, String departemntDesc) throws ServerArchipelException{
		return pdDistributionPoint.getAllDistributionPointsForCustomer(customerID, departemntDesc);
	}

	public ArrayList existsRoutesForLockerSubCustomer(long subCustomerID) throws ServerArchipelException{
		return pdCustomer.existsRoutesForLockerSubCustomer(subCustomerID);
	}


	public ArrayList existsRoutesForLockerMainCustomer(long mainCustomerID) throws ServerArchipelException{
		return pdCustomer.existsRoutesForLockerMainCustomer(mainCustomerID);
	}


	public boolean areLockersLinkedToSubCustomer(long subCustomerID) throws ServerArchipelException {
		return pdCustomer.areLockersLinkedToSubCustomer(subCustomerID);
	}
	public ArrayList<DTOCodeDesc> existsConnectedDeliveryPointsForSubCustomer(long subCustomerID) throws ServerArchipelException {
		return pdCustomer.existsConnectedDeliveryPointsForSubCustomer(subCustomerID);
	}

	/**
	 * The caller's callback is passed straight to pdStop, without the
	 * ProxyCallbackProgressListener wrapper that updatePricePerChain uses.
	 */
	@AbsTransactional(doCommit=true)
	public void createStopForCustomer(CallbackObject pl,  long customerID,
			long serviceStartDate, long number,
			boolean forExistingCustomer, boolean forNewCustomer) throws ServerArchipelException {
		pdStop.createStopForCustomer( pl,  customerID,
				ABSDateUtils.fromLongToDate(serviceStartDate), number,
				forExistingCustomer, forNewCustomer);
	}

	public boolean existsCustomersForBUPerUserGroup(long customerID) throws ServerArchipelException {
		return pdCustomer.existsCustomersForBUPerUserGroup(customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWEbUserDetails(WEBUser webuser) throws ServerArchipelException {
		pdWEBUser.store(webuser);
		pdWebUserDialog.deleteNotLicensedDialogsForPlant(webuser);

	}

	public ArrayList getMainCustDelPointForDelPoint(long delPointID, String activeYN) throws ServerArchipelException {
		return pdDeliveryPoint.getMainCustDelPointForDelPoint(delPointID, activeYN);
	}
	public DTORoute findRouteAtMainCustomer( long subCustomerID, long routeID, long deliveryPointID) throws ServerArchipelException{
		return pdCustomer.findRouteAtMainCustomer( subCustomerID, routeID, deliveryPointID);
	}

	public DTORoute findRouteAtSubCustomer(  long mainCustomerID, long routeID) throws ServerArchipelException{
		return pdCustomer.findRouteAtSubCustomer( mainCustomerID, routeID);
	}


	public String getPathToOpenFile(long customerID) throws ServerArchipelException {
		return pdCustomer.getPathToOpenFile(customerID);
	}

	public void updatePricePerChain(CallbackObject pl, long businessUnitID,
			boolean updateChainPriceList, boolean allChains,
			String fromChainCode, String toChainCode,
			long currencyID, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
			ArrayList<GeneralPriceList> priceUpdateListType, ArrayList<GeneralPriceList> availablePriceTypes,
			boolean allPriceIndexCode, String priceIndexCode, boolean applyPercentage, double percentage,
			long startDate, String newPriceIndexCode, long newLockDate, long undoPriceUpdateDate, boolean skipProduct, boolean includeInactive, boolean canCommit
			) throws ServerArchipelException{

		// Progress reporting is optional. When pl is null, proxyPL stays null and every progress
		// call below is skipped.
		ProxyCallbackProgressListener proxyPL = null;
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		// -1 means no log job was created. It is passed on unchanged when the plant's log
		// destination setting does not ask for a job, or when job creation returns null.
		long absLogProcessJobID = -1;
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			// The setting is read from the plant of the session's current business unit, not from
			// businessUnitID. So a session without a current business unit fails here, and that
			// failure falls into the catch below.
			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			// A job is created only for a setting of 0 or higher that is not 1. The setting itself
			// is passed on to PriceUpdates, which receives it in every case.
			if (settingLogDestination > -1 && settingLogDestination != 1) {
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("PriceUpdatePerChain");
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				if (absLogProcessJob != null) {
					absLogProcessJobID = absLogProcessJob.getID();
				}
			}
			//PriceUpdate
			PriceUpdates prUpdate = Main.getBean(PriceUpdates.class);
			// The long dates are converted here. PriceUpdates receives startDate, newLockDate and
			// undoPriceUpdateDate as Date values.
			prUpdate.updatePricePerChain(proxyPL, settingLogDestination, absLogProcessJobID, businessUnitID, updateChainPriceList, allChains, fromChainCode, toChainCode, currencyID, allCustomers, minCustomerNumber, maxCustomerNumber, priceUpdateListType,
					availablePriceTypes, allPriceIndexCode, priceIndexCode, applyPercentage, percentage, ABSDateUtils.fromLongToDate(startDate), newPriceIndexCode, ABSDateUtils.fromLongToDate(newLockDate), ABSDateUtils.fromLongToDate(undoPriceUpdateDate), skipProduct, includeInactive, canCommit );
			// With canCommit false, whatever the price update did in the current transaction is
			// rolled back after it finishes. This keeps the run from persisting its changes.
			if (canCommit == false){
				Transaction.rollback();
			}
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "Update prices");
		}finally{
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}

	}

	@AbsTransactional(doCommit = true)
	public void updateAllCustomersForCurrentPlant(long plantID, boolean customerExcludeScrutiny) throws ServerArchipelException {
		pdCustomer.updateAllCustomersForCurrentPlant(plantID, customerExcludeScrutiny);
	}


	/**
	 * Only the first weighing category linked to the customer is used. Any others have no effect
	 * on the result.
	 */
	public BusinessUnit getInvoiceBusinessUnitForWeighingCategory(long customerID) throws ServerArchipelException {
		long weighingCategoryID = pdWeighingCategoryPerCustomer.getFirstWeighingCategoryForWeighingCategoryPerCustomer(customerID);
		// A category id of 0 or less means none was found. The method then returns null instead of
		// a business unit, so callers must check for null.
		if (weighingCategoryID > 0 ){
			return pdBusinessUnit.getBusinessUnitCodeAndDesc( pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryID));
		}
		return null;
	}


	public boolean doesAllBUinUsedHaveNewActivity(long productGroupID, long newActivityID, long oldActivityID) throws ServerArchipelException {
		return pdCustomerActivities.doesAllBUinUsedHaveNewActivity(productGroupID, newActivityID, oldActivityID);
	}

	@AbsTransactional(doCommit = true)
	public void updateRentBusinessUnit(long newProcessingBU, long customerID, long activityID, long oldProcessingBU) throws ServerArchipelException{
		pdCustomerActivities.updateRentBusinessUnit(newProcessingBU,  customerID, activityID, oldProcessingBU);
	}

	public ArrayList<Customer> loadCustomersForMoveWearerEmployment(long customerID, long webUserID) throws ServerArchipelException{
		return pdCustomer.loadCustomersForMoveWearerEmployment(customerID,  webUserID);
	}
	public int countMoveToCostCentersForCustomerWebUserCount(long customerID, long webUserID) throws ServerArchipelException{
		return pdCustomer.countMoveToCostCentersForCustomerWebUserCount(customerID, webUserID);
	}

	public ArrayList<DeliveryPoint> getDeliveryPointForWebCustomer(long customerID, long webUserId) throws ServerArchipelException{
		return pdDeliveryPoint.getDeliveryPointForWebCustomer(customerID, webUserId);
	}


	public DeliveryPoint getDeliveryPointForDistribPoint(long distribPointID) throws ServerArchipelException{
		return pdDeliveryPoint.getDeliveryPointForDistribPoint(distribPointID);
	}

	public ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long langID) throws ServerArchipelException{
		return pdReasonCode.getReasonCodesForWebMoveToEmployment(langID);
	}

	public ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException{
		return pdWEBUserCustomer.getAllCustomersRelated(customerID, webUserID, masterAccount);
	}

	@AbsTransactional(doCommit = true)
	public void insertWebUserCustomersRelated(ArrayList customerIDs, long webUserID) throws ServerArchipelException {
		Iterator it = customerIDs.iterator();
		while (it.hasNext()){
			Long customerID = ((Customer)it.next()).getID();
			WEBUserCustomer obj = new WEBUserCustomer();
			obj.setWebUserID(webUserID);
			// The link gets a new Customer that holds only the id, not the loaded element.
			obj.setCustomer(new Customer(customerID));
			pdWEBUserCustomer.create(obj);
		}

	}

	/**
	 * Returns null when the customer has no internet options row; NoDataFoundException is caught
	 * for this case. Any other exception still propagates.
	 */
	public PersistentObject getCustomerInternetOptionsForCustomer(long id) throws ServerArchipelException{
		CustomerInternetOptions cio = new CustomerInternetOptions(id);
		try{
			// The false argument is passed unchanged to loadInfo.
			pdCustomerInternetOptions.loadInfo(cio, false);
		}catch(NoDataFoundException e){
			cio = null;
		}
		return cio;
	}

	public WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException{
		return pdWEBUser.getWebUserCustomerLinked(customerID, webUserID);
	}


	//If a customer is linked to someone as Related Customer
	public boolean isRelatedCommonCustomer(long commonCustomerID) throws ServerArchipelException {
		return pdCustomer.isRelatedCommonCustomer(commonCustomerID);
	}

	@AbsTransactional(doCommit = true)
	public void updateCustomerEdiValues(long ediInfoID, boolean includeCustomerNo,
			boolean includeSubCustomerNo, boolean includeSubSubCustomerNo, boolean includeCostCenterNo) throws ServerArchipelException{
		pdCustomer.updateCustomerEdiValues(ediInfoID, includeCustomerNo, includeSubCustomerNo, includeSubSubCustomerNo, includeCostCenterNo);
	}



	@Override
	public int getSendInvoiceByFromCustomerID(long custID)
			throws ServerArchipelException {
		return pdCustomerBillingInfo.getSendInvoiceByFromCustomerID(custID);
	}


	/**
	 * The date arrives as a long and is converted once here. The route id list is passed through
	 * unchanged.
	 */
	@AbsTransactional(doCommit = true)
	public void deleteStopsForCustomer(long dateL, long customerID,
			ArrayList deteRouteIDs) throws ServerArchipelException {
		Date date = ABSDateUtils.fromLongToDate(dateL);
		pdStop.deleteStopsForCustomer(date, customerID, deteRouteIDs);
	}

	/**
	 * Every parameter, including the web locale, goes through to pdPatientDay unchanged. Period
	 * and week filtering are applied there.
	 */
	public ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID, boolean weekly, int fromWeek, int toWeek, long webUserID, boolean checkBudgetRelevant, boolean adjust,
			int month, boolean isPeriod, boolean isDays, Locale webLocale) throws ServerArchipelException{
		return pdPatientDay.getAllPatientDaysPerYearCustomerWeb(year, customerID, weekly,fromWeek, toWeek, webUserID, checkBudgetRelevant,adjust, month, isPeriod, isDays, webLocale);
	}

	public ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID, boolean perDepartment, boolean perPeriod) throws ServerArchipelException{
		return pdBudget2.getAllBudgetsPerYearCustomers(year,customerID, month, webUserID, budgetUnitID, perDepartment, perPeriod);
	}

	/**
	 * Writes the whole list in one doCommit call.
	 */
	@AbsTransactional(doCommit = true)
	public void updateBudget2(ArrayList lines) throws ServerArchipelException {
		pdBudget2.updateBudget2(lines);
	}


	public List getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException {
		return pdCustomerBudgetDefInvoiceLineType.getInvoiceLinesTypesForCustomerBudget(customerBudgetDefID);
	}

	@AbsTransactional(doCommit = true)
	public void createInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID, List customerBudgetLineTypes) throws ServerArchipelException{
		pdCustomerBudgetDefInvoiceLineType.updateInvoiceLineTypesForCustomerBudget(customerBudgetLineTypes);
	}

	@AbsTransactional(doCommit = true)
	public void deleteInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException{
		pdCustomerBudgetDefInvoiceLineType.remove(customerBudgetDefID);
	}


	public String getCustomerLanguageCode(long id)
			throws ServerArchipelException {
		return pdCustomer.getCustomerLanguageCode(id);

	}

	/**
	 * invoiceDate arrives as a long and is converted to a Date for the invoice lookup.
	 */
	public boolean hasDirectInvoicesForNonBusinessDay(long customerID, long invoiceDate) throws ServerArchipelException{
		return pdInvoiceheader.hasDirectInvoicesForNonBusinessDay(customerID, ABSDateUtils.fromLongToDate(invoiceDate));
	}



	/**
	 * ids is passed as one string. Its format is whatever the import layer accepts.
	 */
	@AbsTransactional(doCommit = true)
	public void reprocessImp_ContractPO(String ids)
			throws ServerArchipelException {
		pdImpContractPO.reprocessImp_ContractPO(ids);
	}

	@AbsTransactional(doCommit = true)
	public void reprocessImp_ContractPOInvLineType(String ids)
			throws ServerArchipelException {
		pdImpContractPOInvLineType.reprocessImp_ContractPOInvLineType(ids);
	}

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc)
			throws ServerArchipelException {

		ArrayList<ContractPurchaseOrder> data = null; 

		data = pdContractPurchaseOrder.getAllContractPurchaseOrdersForComboForInvoice(customerId, sc);

		return data;
	}

	public ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderId, SelectionCriteria sc)
			throws ServerArchipelException {

		ArrayList<ContractPurchaseOrderLine> data = null; 

		data = pdContractPurchaseOrderLine.getAllContractPurchaseOrderLinesForCombo(contractPurchaseOrderId, sc);

		return data;
	}



	/**
	 * Returns the count from the import layer unchanged. It runs under doCommit, so its changes
	 * are committed with the method.
	 */
	@AbsTransactional(doCommit = true)
	public int processDirectImp_ContractPO(long id, long systemUserID)
			throws ServerArchipelException {
		return pdImpContractPO.processDirectImp_ContractPO(id, systemUserID);
	}

	@AbsTransactional(doCommit = true)
	public int processDirectImp_ContractPOInvLnType(long id, long systemUserID)
			throws ServerArchipelException {
		return pdImpContractPOInvLineType.processDirectImp_ContractPOInvLnType(id, systemUserID);
	}

	/**
	 * The result is never null. When the distribution point gives an id below 0, a Customer
	 * holding only that id is returned without being loaded. Callers must check the id rather than
	 * null. An id of 0 is still loaded.
	 */
	public Customer getCustomerOfDistributionPoint(long id) throws ServerArchipelException{
		Customer cust = null;
		long custId = pdDistributionPoint.getCustomerOfDistributionPoint( id);
		cust = new Customer(custId);
		if (custId > -1){
			pdCustomer.loadInfo(cust);
		}
		return cust;
	}

	public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException{
		return pdCostCenter.customerHasCostCenterSpecificSpecialCharge(customerID);
	}

	/**
	 * The special charge is identified by the cost center, customer and special charge ids
	 * together.
	 */
	@AbsTransactional(doCommit = true)
	public void removeCostCenterSpecialCharge(long costCenterID, long customerID,  long specialChargeID)throws ServerArchipelException{
		pdCostCenterSpecialCharge.removeCostCenterSpecialCharge( costCenterID,  customerID, specialChargeID);
	}

	public ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException{
		return pdCostCenterSpecialCharge.getAllAvailableCostCenterSpecialCharges(costCenterID);
	}
}
