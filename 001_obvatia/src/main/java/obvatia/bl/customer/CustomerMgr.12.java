package obvatia.bl.customer;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractBillingComments;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDChain;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerBudgetDefInvoiceLineType;
import obvatia.dal.customer.IPDCustomerCashDelayCharge;
import obvatia.dal.customer.IPDCustomerExchangeCharge;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.erp.IPDErpIDialogFlexFields;
import obvatia.dal.garment.IPDCharacteristicPredefValue;
import obvatia.dal.scan.IPDNonGarmentMBYO;
import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager for customers, contracts and customer prices that passes each call to its persistence
 * object. The class-based scoped proxy lets callers reach it by class as well as through
 * ICustomerMgr.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
	
	private IPDDay pdDay;
	private IPDCustomer pdCustomer;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDChain pdChain;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDContractPurchaseOrder pdContractPurchaseOrder;
	private IPDStop pdStop;
	private IPDCustomerBudgetDefInvoiceLineType pdCustomerBudgetDefInvoiceLineType;
	private IPDContract pdContract;
	private IPDGeneralPriceList pdGeneralPriceList;
	private IPDCustomerRentPrice pdCustomerRentPrice;
	private IPDContractBillingComments pdContractBillingComments;
	private IPDCustomerPrepCharge pdCustomerPrepCharge;
	private IPDContractCompliancy pdContractCompliancy;
	private IPDContractProduct pdContractProduct;
	private IPDContractProductBilling pdContractProductBilling;
	private IPDNonGarmentMBYO pdNonGarmentMBYO;
	private IPDCustomerExtraInfo pdCustomerExtraInfo;
	private IPDErpIDialogFlexFields pdErpIDialogFlexFields;
	private IPDCharacteristicPredefValue pdCharacteristicPredefValue;
	private IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
	private IPDCustomerCashDelayCharge pdCustomerCashDelayCharge;
	private IPDCustomerExchangeCharge pdCustomerExchangeCharge;

	/**
	 * Starts a logged job for updating the general price lists and returns the job ID, or -1 if no
	 * job object was created. The update runs only when the log file object exists. If that object
	 * fails to build, the failure is only logged and the job ID is still returned, with no prices
	 * updated.
	 */
	public long externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID) throws ServerArchipelException  {
		int settingLogDestination = -1;
		long absLogProcessJobID = -1;
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
		try {
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(this.getSession().getCurrentBusinessUnit().getPlant());
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			// The ID stays -1 if no job object is returned, and the log file is then built with
			// -1.
			if (absLogProcessJob != null) absLogProcessJobID = absLogProcessJob.getID();
			try {
				//Initialisation of the logProcessing object
				logProcessing = new ScheduledProcessLogFile("Export External General Prices", String.valueOf(startTimestamp), null, 0, absLogProcessJobID, settingLogDestination, null);
			} catch (ServerArchipelException e) {
				// Logged only, so the method still returns the job ID even though the update below
				// is skipped.
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			// Without a log file there is no job part ID to pass, so the update is skipped.
			if (logProcessing !=null) {
				absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
				pdGeneralPriceList.externalUpdatePrices(generalWashPriceListID, generalRentPriceListID, generalReplacementPriceListID, generalSalesPriceListID, generalWeightsPriceListID, generalRepairPriceListID, absLogProcessJobPartID);
			}
		} catch (SQLException e) {
			 // Only SQLException is caught here, and the returned job ID is whatever was set
			 // before the failure.
			 ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}

	
	/**
	 * Same flow as the general update, limited to one customer's prices. The job ID is returned
	 * even when the log file cannot be built and nothing is updated.
	 */
	public long externalUpdatePrices(long customerID) throws ServerArchipelException  {
		int settingLogDestination = -1;
		long absLogProcessJobID = -1;
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
		try {
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(this.getSession().getCurrentBusinessUnit().getPlant());
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null) absLogProcessJobID = absLogProcessJob.getID();
			try {
				//Initialisation of the logProcessing object
				logProcessing = new ScheduledProcessLogFile("Export External Customer Specific Prices", String.valueOf(startTimestamp), null, 0, absLogProcessJobID, settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			if (logProcessing !=null) {
				absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
				pdGeneralPriceList.externalUpdatePrices(customerID, absLogProcessJobPartID);
			}
		} catch (SQLException e) {
			 ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}
	
	/**
	 * Same flow as the external updates, running the import under a job part ID. The returned job
	 * ID says nothing about whether the import ran.
	 */
	public long importExternalPrices() throws ServerArchipelException  {
		int settingLogDestination = -1;
		long absLogProcessJobID = -1;
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
		try {
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(this.getSession().getCurrentBusinessUnit().getPlant());
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null) absLogProcessJobID = absLogProcessJob.getID();
			try {
				//Initialisation of the logProcessing object
				logProcessing = new ScheduledProcessLogFile("Import External Prices", String.valueOf(startTimestamp), null, 0, absLogProcessJobID, settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			if (logProcessing !=null) {
				absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
				pdGeneralPriceList.importExternalPrices(absLogProcessJobPartID);
			}
		} catch (SQLException e) {
			 ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void updateCustomerRentPriceCoefficient(long customerId, double coefficient) throws ServerArchipelException {
		pdCustomerRentPrice.updateCustomerRentPriceCoefficient(customerId, coefficient);
	}

	@Override
	public ContractBillingComments getContractBillingCommentsForIDAndType(long contractID, int type) throws ServerArchipelException {
		return pdContractBillingComments.getContractBillingCommentsForIDAndType(contractID, type);
	}

	/**
	 * Clears the customer's future rows of the given price type, then writes the list. Removal
	 * runs first so it cannot touch rows written in this call. A poclass other than the four
	 * listed does nothing. The casts are unchecked, so a list whose elements are not of poclass
	 * fails only when the loop reads them, after the removal has already run. A null priceList
	 * still runs the removal and then writes nothing.
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void enforceCustomerPrices(long customerID, ArrayList<? extends PersistentObject> priceList, @SuppressWarnings("rawtypes") Class poclass) throws ServerArchipelException {
		if (poclass.equals(CustomerPrepCharge.class)) {
			self(this).removeCustomerPrepChargeForFuture(customerID);
			self(this).createOrUpdateCustomerPrepChargePrice((ArrayList<CustomerPrepCharge>) priceList);
		} else if (poclass.equals(CustomerLabelLayoutPrice.class)) {
			self(this).removeCustomerLabelLayoutPriceForFuture(customerID);
			self(this).createOrUpdateCustomerLabelLayoutPricePrice((ArrayList<CustomerLabelLayoutPrice>) priceList);
		} else if (poclass.equals(CustomerCashDelayCharge.class)) {
			self(this).removeCustomerCashdDelayChargeForFuture(customerID);
			self(this).createOrUpdateCustomerCashDelayChargePrice((ArrayList<CustomerCashDelayCharge>) priceList);
		} else if (poclass.equals(CustomerExchangeCharge.class)) {
			self(this).removeCustomerExchangeChargeForFuture(customerID);
			self(this).createOrUpdateCustomerExchangeChargePrice((ArrayList<CustomerExchangeCharge>) priceList);
		}
	}

	/**
	 * Each price is created first. If that hits a unique constraint, the same object is stored
	 * instead, so an existing row is updated in place. Any other failure stops the loop, and the
	 * remaining prices are not written. A null list does nothing.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerPrepChargePrice(ArrayList<CustomerPrepCharge> priceList) throws ServerArchipelException {
		if (priceList == null) return;
		for (CustomerPrepCharge price : priceList) {
			try {
				pdCustomerPrepCharge.create(price, true);
			} catch (UniqueConstrainedException uce) {
				pdCustomerPrepCharge.store(price);
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerPrepChargeForFuture(long customerID) throws ServerArchipelException {
		pdCustomerPrepCharge.removeCustomerPrepChargeForFuture(customerID);
	}

	/**
	 * Create-or-update per price. A unique-constraint failure on create falls back to store, and a
	 * null list does nothing.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerLabelLayoutPricePrice(ArrayList<CustomerLabelLayoutPrice> priceList) throws ServerArchipelException {
		if (priceList == null) return;
		for (CustomerLabelLayoutPrice price : priceList) {
			try {
				pdCustomerLabelLayoutPrice.create(price, true);
			} catch (UniqueConstrainedException uce) {
				pdCustomerLabelLayoutPrice.store(price);
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerLabelLayoutPriceForFuture(long customerID) throws ServerArchipelException {
		pdCustomerLabelLayoutPrice.removeCustomerLabelLayoutPriceForFuture(customerID);
	}

	/**
	 * Create-or-update per price. A unique-constraint failure on create falls back to store, and a
	 * null list does nothing.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerCashDelayChargePrice(ArrayList<CustomerCashDelayCharge> priceList) throws ServerArchipelException {
		if (priceList == null) return;
		for (CustomerCashDelayCharge price : priceList) {
			try {
				pdCustomerCashDelayCharge.create(price, true);
			} catch (UniqueConstrainedException uce) {
				pdCustomerCashDelayCharge.store(price);
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerCashdDelayChargeForFuture(long customerID) throws ServerArchipelException {
		pdCustomerCashDelayCharge.removeCustomerCashDelayChargeForFuture(customerID);
	}

	/**
	 * Create-or-update per price. A unique-constraint failure on create falls back to store, and a
	 * null list does nothing.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerExchangeChargePrice(ArrayList<CustomerExchangeCharge> priceList) throws ServerArchipelException {
		if (priceList == null) return;
		for (CustomerExchangeCharge price : priceList) {
			try {
				pdCustomerExchangeCharge.create(price, true);
			} catch (UniqueConstrainedException uce) {
				pdCustomerExchangeCharge.store(price);
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerExchangeChargeForFuture(long customerID) throws ServerArchipelException {
		pdCustomerExchangeCharge.removeCustomerExchangeChargeForFuture(customerID);
	}	
	
	@Override
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException {
		return pdContract.getActiveBillingOrAllInclusiveContractIDForCustomer(customerID);
	}

	@Override
	public HashMap<String,Integer> getComplianceRulesForContractAttribute(long contractID) throws ServerArchipelException {
		return pdContractCompliancy.getComplianceRulesForContractAttribute(contractID);
	}

	@Override
	public List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException {
		return pdDay.getDaysForPlantOperatingHours(plantID);
	}

	@Override
	public boolean isReturnSameContainer(long customerID) throws ServerArchipelException {
		return pdCustomer.isReturnSameContainer(customerID);
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForContractProductMisc(contractID, sc);
	}

	@Override
	public boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException {
		return pdCustomerBillingInfo.existsCustomerWithStatementLayout(fromLayoutID);
	}

	@Override
	public List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		return pdChain.getChainsForDebtorsForBusinessUnit(businessUnitID);
	}

	@Override
	public boolean isCustomerFullPaymentOnDelivery(long customerID) throws ServerArchipelException {
		return pdCustomer.isCustomerFullPaymentOnDelivery(customerID);
	}
	
	/**
	 * Marked to commit because the call writes converted passwords back while returning the users.
	 */
	@AbsTransactional(doCommit = true)
	public  ArrayList<WEBUser> getWebUsersAndUpdateConvertedPassword(SelectionCriteria sc) throws ServerArchipelException{
		return customerService.getWebUsersAndUpdateConvertedPassword(sc);
	}

	@Override
	public List<Day> getDeliveryDaysForCustomerAndDepartment(long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		return pdCustomer.getDeliveryDaysForCustomerAndDepartment(customerID, departmentID, typeOfMerchandise);
	}

	@Override
	public long getWOCustomerRelatedID(Customer cust, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException{
		return customerService.getWOCustomerRelatedID(cust, productID, sizeDefinitionID, finishingMethodID);
	}
	
	@Override
	public ArrayList<ContractProduct> getAvailableContractProducts(long contractID) throws ServerArchipelException {
		return pdContractProduct.getAvailableContractProducts(contractID);
	}
	
	public ArrayList<ContractProduct> getAvailableContractProductsForCustomer(long customerID, long contractID, boolean allActive) throws ServerArchipelException {
		return pdProductListPerCustomer.getDummyContractProductsFromPLPC(customerID, contractID, allActive);
	}
	
	/**
	 * Start and end come in as long values and are converted with ABSDateUtils before the check. A
	 * ServerArchipelException is only logged and gives false, so callers cannot tell a failed
	 * check from "no overlap".
	 */
	@Override
	public boolean overlapCustomerBudgetInvLineType(long customerBudgetDefID, long customerBudgetDefStartDate, long customerBudgetDefEndDate) throws ServerArchipelException {
		try {
			return pdCustomerBudgetDefInvoiceLineType.overlapCustomerBudgetInvLineType(customerBudgetDefID, ABSDateUtils.fromLongToDate(customerBudgetDefStartDate), ABSDateUtils.fromLongToDate(customerBudgetDefEndDate));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return false;
		}
	}
	
	/**
	 * Takes the helper from Main on each call rather than holding it in a field, and commits the
	 * protection it returns.
	 */
	@AbsTransactional(doCommit = true)
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long customerID, ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException {
		return Main.getBean(BudgetProtectionHelper.class).enforceCustomerBudgetProtection(customerID, contractComponentBgProtection);
	}
	
	@Override
	public boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException {
		return pdContractProductBilling.existsBillingForContractProduct(contractProductID);
	}

	@Override
	public CustomerActivities getCustomerActivityForWeighingCategory(long customerID, long weighingCategoryID) throws ServerArchipelException {
		return pdCustomerActivities.getCustomerActivityForWeighingCategory(customerID, weighingCategoryID);
	}

	@Override
	public boolean existsCAIncludeNotActivityRelCharges(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.existsCAIncludeNotActivityRelCharges(customerID);
	}

	@AbsTransactional(doCommit = true)
	public void setIncludeNotActivityRelCharges(long customerID, long activityID) throws ServerArchipelException {
		pdCustomerActivities.setIncludeNotActivityRelCharges(customerID, activityID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateLockerFeedScanDeliveryPoint(long customerId, boolean bLockerFeedScanning) throws ServerArchipelException {
		pdDeliveryPoint.updateLockerFeedScanDeliveryPoint(customerId, bLockerFeedScanning);
	}

	@Override
	public String getDistributionPointDesc(long dpId) throws ServerArchipelException {
		return pdDistributionPoint.getDistributionPointDesc(dpId);
	}

	@Override
	public DistributionPoint getDistributionPointInfo(long dpID) throws ServerArchipelException {
		return pdDistributionPoint.getInfo(dpID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void createMUASystemUser(long customerID) throws ServerArchipelException {
		customerService.createMUASystemUser(customerID);
	}

	@Override
	public boolean existsInvoicedNonGarmentMBYO(long rqaID) throws ServerArchipelException {
		return pdNonGarmentMBYO.existsInvoicedNonGarmentMBYO(rqaID);
	}

	/**
	 * Loaded with genericLoad using the customer ID as the key, so it returns the extra-info row
	 * that shares that ID.
	 */
	@Override
    public CustomerExtraInfo getCustomerExtraInfo(long customerID) throws ServerArchipelException { 
		return genericLoad(customerID, CustomerExtraInfo.class);
	}

	@Override
	public boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException {
		return pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(customerID);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void autoCreateCustChildObjects(Customer customer) throws ServerArchipelException {
		customerService.autoCreateCustChildObjects(customer);
	}

	/**
	 * The date comes in as a long and is converted with ABSDateUtils before the search.
	 */
	public List<DTOCustomerInfo> getCustomersForSearch(String customerSearchName, long date, boolean pendingNotes) throws ServerArchipelException{
		return pdCustomer.getCustomersForSearch(customerSearchName, ABSDateUtils.fromLongToDate(date),pendingNotes );
	}

	public ArrayList<Customer> getCustomersForTemporaryAssignmentComboBox(long uniqueItemID) throws ServerArchipelException{
		return pdCustomer.getCustomersForTemporaryAssignmentComboBox(uniqueItemID);
	}
	
	@AbsTransactional(doCommit = true)
	public ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long customerNumber) throws ServerArchipelException {
		return pdErpIDialogFlexFields.getErpFlexFieldsForCustomer(customerNumber);
	}
	
	@AbsTransactional(doCommit = true)
	public void enforceCustomerBillingComment(CustomerBillingComment cbc) throws ServerArchipelException {
		customerService.enforceCustomerBillingComment(cbc);
	}
	
	@Override
	public CharacteristicPredefValue getDefaultValueForCharacteristicID(long characteristicID) throws ServerArchipelException {
		return pdCharacteristicPredefValue.getDefaultValueForCharacteristicID(characteristicID);
	}
	
	@Override
	public boolean existsPackingnoteForStopID(long stopID) throws ServerArchipelException {
		return pdStop.existsPackingnoteForStopID(stopID);
	}

}
