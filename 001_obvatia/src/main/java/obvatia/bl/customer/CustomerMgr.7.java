package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ExportToProteus;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerInterface;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDPhoneFaxDefinition;
import obvatia.dal.customer.IPDPostalCode;
import obvatia.dal.customer.IPDPostalCodeDefinition;
import obvatia.dal.customer.IPDPriceIndexHistory;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDSurveyScore;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * This class represents the  Customer Manager.
 *
 */
@Service
@Scope(proxyMode= ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
	

	/**
	 * Every query in this manager delegates to one of these pd* data-access objects. The manager
	 * itself holds no customer state.
	 */
	private IPDCustomer pdCustomer;

	private IPDCostCenter pdCostCenter;

	private IPDContactPerson pdContactPerson;

	private IPDDeliveryPoint pdDeliveryPoint;

	private IPDDistributionPoint pdDistributionPoint;

	private IPDDepartment pdDepartment;

	private IPDCustomerActivities pdCustomerActivities;

	private IPDCustomerBillingInfo pdCustomerBillingInfo;

	private IPDWEBUserCustomer pdWEBUserCustomer;
	
	private IPDCustomerSurveyType pdCustomerSurveyType;
	
	private IPDSurveyScore pdSurveyScore;

	private IPDCustomerInterface pdCustomerInterface;

	private IPDWearer pdWearer;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDContractPurchaseOrder pdContractPurchaseOrder;

	private IPDPriceIndexHistory pdPriceIndexHistory;

	private IPDPostalCode pdPostalCode;

	private IPDPhoneFaxDefinition pdPhoneFaxDefinition;

	private IPDPostalCodeDefinition pdPostalCodeDefinition;

	public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun) throws ServerArchipelException {

		try {
			final TransferCustomerProcedures transferCustomerProcedures = Main.getBean(TransferCustomerProcedures.class);
			// The procedures bean is initialized before use. minCustomer and maxCustomer bound the
			// customer range, and testRun is passed through unchanged.
			transferCustomerProcedures.initialize(true);
			transferCustomerProcedures.inactivateCustomers(pl, minCustomer, maxCustomer, sc, testRun);
		} catch (Exception e) {
		}

	}

	public List getAllCustomerSurveyTypes(long customerID) throws ServerArchipelException {
		return pdCustomerSurveyType.loadAll(customerID);
	}

	public PersistentObject getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException {
		return pdCustomerSurveyType.getContactPerson(custID, surveyTypeID);
	}

	@AbsTransactional(doCommit= true)
	public void updateCustomerSurveyTypeDate(long custID, long contactPersonID, long surveyTypeID, long ldate) throws ServerArchipelException {
		// The date arrives as a long and is converted to java.sql.Date before it reaches the data
		// layer.
		Date date = ABSDateUtils.fromLongToDate(ldate);
		pdCustomerSurveyType.updateCustomerSurveyTypeDate(custID, contactPersonID, surveyTypeID, date);
	}

	public ArrayList getAllSurveyScores(long ldate, long custID, long surveyTypeID, long contactPersonID, boolean hasSurveyContactPers, String surveyContactPers) throws ServerArchipelException {
		// The long date is converted to java.sql.Date for the score query.
		Date date = ABSDateUtils.fromLongToDate(ldate);
		return pdSurveyScore.getAllSurveyScores(date, custID, surveyTypeID, contactPersonID, hasSurveyContactPers, surveyContactPers);
	}

	public ArrayList getRandomSurveyContactPerson(long custID) throws ServerArchipelException {
		return pdSurveyScore.getRandomSurveyContactPerson(custID);
	}

	public long getFirstDepartmentIdForCustomer(long custId) throws ServerArchipelException {
		return pdDepartment.getFirstDepartmentIdForCustomer(custId);
	}

	public long getFirstDistribPointIdForDepartment(long departmentId) throws ServerArchipelException {
		return pdDepartment.getFirstDistribPointIdForDepartment(departmentId);
	}

	@AbsTransactional(doCommit= true)
	public void changeChainAndNationalAccount(final CustomerInterface custInterface, final Plant plant, final Customer cust) throws ServerArchipelException {
		pdCustomerInterface.changeChainAndNationalAccount(custInterface, plant, cust);
	}

	@AbsTransactional(doCommit= true)
	public void addChainAndNationalAccount(final CustomerInterface custInterface) throws ServerArchipelException {
		pdCustomerInterface.AddChainAndNationalAccount(custInterface);
	}

	public long getMaxLegacyCustomerNumber() throws ServerArchipelException {
		return pdCustomer.getMaxLegacyCustomerNumber();
	}

	public boolean isMasterAccountInheritPriceList(long custID) throws ServerArchipelException {
		return pdCustomer.isMasterAccountInheritPriceList(custID);
	}

	/**
	 * REQUIRES_NEW with doCommit makes this step commit in its own transaction, independent of any
	 * transaction the caller holds. This lets it be committed apart from the finalize step.
	 */
	@AbsTransactional(doCommit= true, propagation= AbsPropagation.REQUIRES_NEW)
	public SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		try {
			return Main.getBean(RecordLostCustomerProcedures.class).recordLostCustomer_calcResValAndCreateInvoice(pl, sc);

		} catch (final Exception ex) {
			// If the handler does not rethrow, the caller gets null instead of selection criteria.
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}

	/**
	 * Runs and commits in its own new transaction, separately from the calculation step.
	 */
	@AbsTransactional(doCommit= true, propagation= AbsPropagation.REQUIRES_NEW)
	public InvoiceHeader recordLostCust_FinalizeInvAndRagGarments(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		try {
			return Main.getBean(RecordLostCustomerProcedures.class).recordLostCust_FinalizeInvAndRagGarments(pl, sc);
		} catch (final Exception ex) {
			// If the handler does not rethrow, the caller gets null instead of an invoice header.
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}

	public void printASCIIOrderForm(ArrayList routeControls) throws ServerArchipelException {
		final String companyName = AppServer.getInstance().getCompanyShortName();
		// Order forms are printed only when the company short name matches the NAF code, ignoring
		// case. For any other company the call does nothing.
		if (CustomerCode.NAF.getCode().equalsIgnoreCase(companyName)) {
			final PrintASCIIOrderForm printASCIIOrderform = Main.getBean(PrintASCIIOrderForm.class);
			printASCIIOrderform.printOrderFormReportsForRouteControls(routeControls);
		}
	}

	public void printASCIIOrderForm(RouteControl rc, ArrayList stops) throws ServerArchipelException {
		final String companyName = AppServer.getInstance().getCompanyShortName();
		// Same company check as the route-control list variant; other companies get no output.
		if (CustomerCode.NAF.getCode().equalsIgnoreCase(companyName)) {
			final PrintASCIIOrderForm printASCIIOrderform = Main.getBean(PrintASCIIOrderForm.class);
			printASCIIOrderform.printOrderFormReportsForRouteControlAndStops(rc, stops);
		}
	}

	public void printXMLOrderForm(ArrayList routeControls, String printerLocation) throws ServerArchipelException {
		final String companyName = AppServer.getInstance().getCompanyShortName();
		// XML export runs only for the NAF company, ignoring case; otherwise nothing is written.
		if (CustomerCode.NAF.getCode().equalsIgnoreCase(companyName)) {
			final PrintXMLOrderForm printXMLOrderform = Main.getBean(PrintXMLOrderForm.class);
			printXMLOrderform.exportOrderFormReportsToXML(routeControls, printerLocation);
		}
	}

	public boolean printXMLOrderForm(RouteControl rc, String printerLocation, ArrayList stopIDs) throws ServerArchipelException {
		// Stays false for any company other than NAF, so callers see "no data to export".
		boolean hasDataToExport = false;
		final String companyName = AppServer.getInstance().getCompanyShortName();
		if (CustomerCode.NAF.getCode().equalsIgnoreCase(companyName)) {
			final PrintXMLOrderForm printXMLOrderform = Main.getBean(PrintXMLOrderForm.class);
			hasDataToExport = printXMLOrderform.exportOrderFormReportsToXML(rc, printerLocation, stopIDs);
		}
		return hasDataToExport;
	}

	public ArrayList getDeliveryPointsForContainerStickerInAdvance(long custoemrID, long deliverypointID, long stopID, long distributionPointID, long departmentId, boolean afterStickerPrint) throws ServerArchipelException{
		return pdDeliveryPoint.getDeliveryPointsForContainerStickerInAdvance(custoemrID, deliverypointID, stopID, distributionPointID, departmentId, afterStickerPrint);
	}

	public long getInvoiceBUForWeighingCategory(long customerID, long weighingCategoryID) throws ServerArchipelException {
		return pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryID);
	}

	public long getInternalBUForWeighingCategory(long processingBusinessUnitId, long customerID, long weighingCategoryID) throws ServerArchipelException {
		return pdCustomerActivities.getInternalBUForWeighingCategory(processingBusinessUnitId, customerID, weighingCategoryID);
	}

	public long getInvoiceBUForActivity(long customerID, long activityID) throws ServerArchipelException {
		return pdCustomerActivities.getInvoiceBUForActivity(customerID, activityID);
	}

	public ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException {
		return pdCustomerBillingInfo.getAllPayByCustomersForComboPerBU(customerID, sendPayByList, minBUCode, maxBUCode);
	}

	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode, boolean onlyActive) throws ServerArchipelException {
		return pdDistributionPoint.getDistributionPointForProofOfVisitBarcode(barcode, onlyActive);
	}

	public boolean isBarcodeUniquePerCustomer(long customerID, String barcode, long distributionpointID) throws ServerArchipelException {
		return pdDepartment.isBarcodeUniquePerCustomer(customerID, barcode, distributionpointID);
	}

	public boolean isGarmentCust(long customerID) throws ServerArchipelException {
		return pdCustomer.isGarmentCust(customerID);
	}

	public int getCustForEDIFAKTOIO(long id, int type) throws ServerArchipelException {
		return pdCustomer.getCustForEDIFAKTOIO(id, type);
	}

	/**
	 * overviewType picks the source: 1 contact persons, 2 cost centers, 3 delivery points, 4
	 * departments, 5 products, 6 wearers. Any other value returns null, not an empty list.
	 */
	public ArrayList getTransparencyOverview(long customerNumber, final int custType, final int overviewType) throws ServerArchipelException {
		if (overviewType == 1) {
			return pdContactPerson.getContactPersonOverview(customerNumber, custType);
		} else if (overviewType == 2) {
			return pdCostCenter.getCostCenterOverview(customerNumber, custType);
		} else if (overviewType == 3) {
			return pdDeliveryPoint.getDeliveryPointOverview(customerNumber, custType);
		} else if (overviewType == 4) {
			return pdDepartment.getDepartmentOverview(customerNumber, custType);
		} else if (overviewType == 5) {
			return pdProductListPerCustomer.getProductOverview(customerNumber, custType);
		} else if (overviewType == 6) {
			return pdWearer.getWearerOverview(customerNumber, custType);
		} else {
			return null;
		}
	}

	/**
	 * Builds a six-character flag string, one '0' or '1' per overview, in the same order as the
	 * overviewType codes 1 to 6 of getTransparencyOverview. Character i belongs to overviewType
	 * i+1. For example, if only contact persons and departments exist, the result is "100100".
	 * Changing the order here breaks that pairing for callers.
	 */
	public String existsTransparencyOverview(long customerNumber, final int custType) throws ServerArchipelException {
		String res = null;
		boolean b = pdContactPerson.existsContactPersonOverview(customerNumber, custType);
		if (b) {
			res = "1";
		} else {
			res = "0";
		}
		b = pdCostCenter.existsCostCenterOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		b = pdDeliveryPoint.existsDeliveryPointOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		b = pdDepartment.existsDepartmentOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		b = pdProductListPerCustomer.existsProductOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		b = pdWearer.existsWearerOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		return res;
	}

	public PersistentObject getCustomerOverviewInfo(long id) throws ServerArchipelException {
		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		// The loaded debtor reference is filled with number and name from a minimal load of the
		// debtor customer.
		if (customer.getDebtor() != null) {
			final Customer debtor = pdCustomer.getCustomerMinimalInfo(customer.getDebtor().getID());
			customer.getDebtor().setNumber(debtor.getNumber());
			customer.getDebtor().setName(debtor.getName());
		}
		// The master account is dropped from the result when useMasterAccount is 1 or when none is
		// set. Otherwise its number and name are filled in.
		if (customer.getUseMasterAccount() == 1 || customer.getMasterAccount() == null) {
			customer.setMasterAccount(null);
		} else {
			// When the customer is its own master account, its own number and name are copied
			// rather than loaded a second time.
			if (customer.getID() == customer.getMasterAccount().getID()) {
				customer.getMasterAccount().setNumber(customer.getNumber());
				customer.getMasterAccount().setName(customer.getName());
			} else {
				Customer macc = pdCustomer.getCustomerMinimalInfo(customer.getMasterAccount().getID());
				customer.getMasterAccount().setNumber(macc.getNumber());
				customer.getMasterAccount().setName(macc.getName());
			}
		}
		// The common customer's number and name are resolved only when the BDE module is present.
		// Without it, the reference stays exactly as loadInfo left it.
		final boolean hasBDE = AppServer.getInstance().hasModule(ABSModules.BDE);
		if (hasBDE && customer.getCommonCustomer() != null) {
			final Customer commonCustomer = pdCustomer.getCustomerMinimalInfo(customer.getCommonCustomer().getID());
			customer.getCommonCustomer().setNumber(commonCustomer.getNumber());
			customer.getCommonCustomer().setName(commonCustomer.getName());
		}
		return customer;
	}

	@AbsTransactional(doCommit= true)
	public void deletePriceIndexHistory(final PriceIndexHistory priceIndexHistory) throws ServerArchipelException {
		pdPriceIndexHistory.remove(priceIndexHistory);
	}

	public int getNumberOfCustomersConnectedToPayBy(long customerID) throws ServerArchipelException {
		return pdCustomer.getNumberOfCustomersConnectedToPayBy(customerID);
	}

	public boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException {
		return pdWEBUserCustomer.isWebUserCustDefaultInvoicedProcessedbyBU(customerID, plantID);
	}

	public PersistentObject getCustomerInfoForActive(long customerID) throws ServerArchipelException {
		return pdCustomer.getCustomerInfoForActive(customerID);
	}

	public String getLastVisitInformation(long distributionPointNo) throws ServerArchipelException {
		return pdDepartment.getLastVisitInformation(distributionPointNo);
	}

	public ArrayList getPostalCode(String postalCode, long countryID) throws ServerArchipelException {
		return pdPostalCode.getPostalCode(postalCode, countryID);
	}

	public List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(final long id) throws ServerArchipelException {
		return pdPhoneFaxDefinition.getDefaultPhoneFaxDefinition(id);
	}

	public long getDefIDPerCountry(final long countryID) throws ServerArchipelException {
		return pdPostalCodeDefinition.getDefIDPerCountry(countryID);
	}

	public long getPhoneFaxDefID(final long countryID) throws ServerArchipelException {
		return pdPhoneFaxDefinition.getPhoneFaxDefID(countryID);
	}

	public boolean existsPlpcOrCplLocation(long plpcID, long customerID, long productID, String location, boolean uniqueLocation, long ldate1, long ldate2) throws ServerArchipelException {
		// Both period bounds arrive as longs and are converted before the location check.
		Date date1 = ABSDateUtils.fromLongToDate(ldate1);
		Date date2 = ABSDateUtils.fromLongToDate(ldate2);
		boolean b = false;
		// The location is checked within the processing business unit of this customer and
		// product, not across all business units.
		long processBuId = pdCustomerActivities.getProcessBUForProduct(customerID, productID);
		// Existing product-list-per-customer entries are checked first. The CPL check runs only
		// when none matched, so true means either kind already uses the location.
		b = pdProductListPerCustomer.existsPlpcLocation(plpcID, processBuId, location, uniqueLocation, false, date1, date2); // existing PLPC with same location
		if (!b) {
			b = pdProductListPerCustomer.existsPlpcLocation(plpcID, processBuId, location, uniqueLocation, true, date1, date2); // existing CPL with same location
		}
		return b;
	}

	public void exportToProteus(CallbackObject pl, long minCustomerNo, long maxCustomerNo, boolean expCust, boolean expDept, int selectedValue) throws ServerArchipelException {
		final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			// startProcess is paired with endProcess in the finally block, so the listener is
			// always ended: on success, on cancel and on error.
			proxyPL.startProcess();
			final ExportToProteus exportProteus = Main.getBean(ExportToProteus.class);
			exportProteus.exportCustomersDepartments(proxyPL, expCust, expDept, minCustomerNo, maxCustomerNo, selectedValue);
			
			} catch (ProcessCancelledException ex) {
			
				
			} catch (Exception ex) {
				// Other errors are only logged, and their message is handed to the listener
				// instead of being thrown to the caller.
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				proxyPL.setErrorMessage(ex.getMessage());
			
			} finally {
			proxyPL.endProcess(getSession());
			}
	}

	public boolean isCustomerSuppressPrintDelNote(long customerID) throws ServerArchipelException {
		return pdCustomer.isCustomerSuppressPrintDelNote(customerID);
	}

	public void cplRenewal(CallbackObject progress, long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, 
		long frequency, String minCluster, String maxCluster, boolean testRun) throws ServerArchipelException {
		
		final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		
		try {
			proxyPL.startProcess();
			
			// A test run calls the non-committing variant directly, inside the current call's
			// transaction context. Both branches still pass testRun on to CPLRenewal.
			if (testRun) {
				cplRenewalWithoutCommit(lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, frequency, minCluster, maxCluster, testRun, proxyPL);
			} else {				
				// Goes through self(this) rather than a plain this-call so that the REQUIRES_NEW
				// and doCommit settings on cplRenewalWithCommit take effect. Under Spring
				// proxying, a call from inside the bean skips the proxy, so the renewal would run
				// without its own committed transaction.
				self(this).cplRenewalWithCommit(lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, frequency, minCluster, maxCluster, testRun, proxyPL);
			}
		} catch (ProcessCancelledException ex) {
			ExceptionHandlerServer.addToLog("Process CPL Renewal cancelled by user!");
		} catch (Exception ex) {
			// Errors are logged and passed to the progress listener as a message; nothing is
			// thrown to the caller.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			proxyPL.setErrorMessage(ex.getMessage());
		} finally {
			proxyPL.endProcess(getSession());
		}
	}
	
	/**
	 * Commits the renewal in a new transaction. This takes effect only when called through the
	 * proxy, as cplRenewal does.
	 */
	@AbsTransactional(doCommit= true, propagation= AbsPropagation.REQUIRES_NEW)
	public void cplRenewalWithCommit(long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, 
			long frequency, String minCluster, String maxCluster, boolean testRun, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		
		final CPLRenewal renewal = Main.getBean(CPLRenewal.class);
		renewal.processRenewal(proxyPL, lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, frequency, minCluster, maxCluster, testRun);

	}
	
	/**
	 * Carries only the class-level annotation without doCommit; it is used for test runs.
	 */
	public void cplRenewalWithoutCommit(long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, 
			long frequency, String minCluster, String maxCluster, boolean testRun, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		
		final CPLRenewal renewal = Main.getBean(CPLRenewal.class);
		renewal.processRenewal(proxyPL, lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, frequency, minCluster, maxCluster, testRun);
	
	}

	public long getLastCutOffDate(long customerID, boolean checkOnBU) throws ServerArchipelException {
		// The cut-off date is returned as a long via ABSDateUtils, so callers never receive a
		// java.sql.Date.
		return ABSDateUtils.fromDateToLong(pdCustomerActivities.getLastCutOffDate(customerID, checkOnBU));
	}

	public long getMaxCutOffDate(long customerID) throws ServerArchipelException {
		final Date date = pdCustomerActivities.getMaxCutOffDate(customerID);
		return ABSDateUtils.fromDateToLong(date);
	}

	public Customer loadCustForSearchField(long customerNumber, boolean searchForNotExisting) throws ServerArchipelException {
		return pdCustomer.loadCustForSearchField(customerNumber, searchForNotExisting);
	}

	public boolean isCustomerAccesibleForUserGroup(long customerID, long userGroupID, boolean checkInvoiced, boolean checkProcessed) throws ServerArchipelException{
		return pdCustomer.isCustomerAccesibleForUserGroup(customerID, userGroupID, checkInvoiced, checkProcessed);
	}
	
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForCombo(customerId, sc);
	}
	
	public ArrayList getCollectionForMissingPrices(long customerID, int priceType, long referenceDateL) throws ServerArchipelException {
		// The reference date arrives as a long and is converted before the missing-price query.
		Date referenceDate = ABSDateUtils.fromLongToDate(referenceDateL);
		return pdProductListPerCustomer.getCollectionForMissingPrices(customerID, priceType, referenceDate);
	}
	
	public boolean existsPLPCForCustWithAutomaticSalesON(long customerID) throws ServerArchipelException {
		return pdCustomer.existsPLPCForCustWithAutomaticSalesON(customerID);
}
}
