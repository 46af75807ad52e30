package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.customer.IPDAcquisitionCode;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDChain;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDCommunicationMethod;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerGeneral;
import obvatia.dal.customer.IPDCustomerRanking;
import obvatia.dal.customer.IPDCustomersPerCluster;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.customer.IPDMunicipality;
import obvatia.dal.customer.IPDNationalAccount;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDSalesArea;
import obvatia.dal.customer.IPDWasteSite;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDFormLayout;
import obvatia.dal.product.IPDMISTurnoverSegment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	// list of propriate support classes
	private IPDLanguage pdLanguage;
	private IPDDay pdDay;
	private IPDMarketSegment pdMarketSegment;
	private IPDSalesArea pdSalesArea;
	private IPDCommunicationMethod pdCommunicationMethod;
	private IPDAddress pdAddress;
	private IPDCountry pdCountry;
	private IPDCurrency pdCurrency;
	private IPDCustomer pdCustomer;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDPaymentTerms pdPaymentTerms;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDCluster pdCluster;
	private IPDChain pdChain;
	private IPDNationalAccount pdNationalAccount;
	private IPDAcquisitionCode pdAcquisitionCode;
	private IPDWasteSite pdWasteSite;
	private IPDMunicipality pdMunicipality;
	private IPDCustomerRanking pdCustomerRanking;
	private IPDProductConvWrInventory pdProductConvWrInventory;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDCustomersPerCluster pdCustomersPerCluster;
	private IPDInvoiceFrequency pdInvoiceFrequency;
	private IPDInvoiceJobSchedule pdInvoiceJobSchedule;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDFormLayout pdFormLayout;
	private IPDLabelLayout pdLabelLayout;
	private IPDMISTurnoverSegment pdMISTurnoverSegment;
	private IPDStates pdStates;
	private IPDQualityGrade pdQualityGrade;
	private IPDCustomerGeneral pdCustomerGeneral;
	private IPDResidualValueScheme pdResidualValueScheme;

	/**
	 * Returns the distribution points for the given customer and delivery point.
	 * @param customerID
	 * @param delivPointID
	 * @param onlyActive to return only the active items or the items regardless active
	 * @param bLoadMore
	 * @return List of the distribution points
	 * @throws ServerArchipelException
	 */
	@Override
	public List<DistributionPoint> getDistributionPointForCustomerDelivPoint(long customerID, long delivPointID, boolean onlyActive,
														boolean bLoadMore) throws ServerArchipelException {
		return pdDistributionPoint.getDistributionPointForCustomerDelivPoint(customerID, delivPointID, onlyActive, bLoadMore);
	}

	public ArrayList getDistributionPointsForCustomerAndDepartment(long customerID, long departmentId) throws ServerArchipelException {
		return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(customerID, departmentId);
	}

	public ArrayList<DistributionPoint> getDistributionPointsForCustomerAndDepartment(long customerID, long departmentId, long costCenterID,
																					  boolean active) throws ServerArchipelException {
		return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(customerID, departmentId, costCenterID, active);
	}

	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentId, long webUserId,
																					   long costCenterId) throws ServerArchipelException {
		return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartmentForWeb(customerID, departmentId, webUserId, costCenterId);
	}

	public List loadAllCustomersPerClusters(long customerID) throws ServerArchipelException {
		return pdCustomersPerCluster.loadAll(customerID);
	}

	public int getInvoiceFrequencyForProduct(long customerID, long productID, boolean isPLPC) throws ServerArchipelException {
		return pdInvoiceFrequency.getInvoiceFrequencyForProduct(customerID, productID, isPLPC);
	}

	public boolean existsWearerInventoryChanesForPhaseInProductsForProductConversion(long productConversionId) throws ServerArchipelException {
		return pdProductConvWrInventory.existsWearerInventoryChanesForPhaseInProducts(productConversionId);
	}

	/**
	 * Unlike the class-level annotation, this method sets doCommit = true.
	 */
	@AbsTransactional(doCommit = true)
	public void convertProductsForCustomer(CallbackObject pl, String dialogCode, int customerSelection, long customerId, boolean testRun)
			throws ServerArchipelException {
		// The bean method takes testRun before customerSelection, which differs from this method's
		// parameter order. Keep the mapping in step when either signature changes.
		Main.getBean(ProductConversionProcedures.class).convertProductsForCustomer(pl, dialogCode, testRun, customerSelection, customerId);
	}

	@Override
	public boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID, long activityID, long invoiceBUId,
													long invoiceFrequencyID, long lcutOffDate) throws ServerArchipelException {
		// The cutoff arrives as a long and is converted to a java.sql.Date for the data layer.
		Date cutOffDate = ABSDateUtils.fromLongToDate(lcutOffDate);
		return pdCustomerActivities.isActivitiyPerCustomerCombinable(customerID, processBusinessUnitID, activityID, invoiceBUId,
																	 invoiceFrequencyID, cutOffDate);
	}

	@Override
	public boolean isFirstActivitiyPerCustomer(long customerID) throws ServerArchipelException {
		// Counts the activity rows for the customer. The id is appended to the text, so customer
		// 42 gives "... WHERE CUSTOMER_ID = 42", and a count of 0 means the customer has no
		// activity yet.
		String sql = " SELECT COUNT(ACTIVITY_ID)  FROM CUSTOMERACTIVITIES  WHERE CUSTOMER_ID =   ";
		sql += customerID;
		// A null or non-numeric result falls back to 0 and is therefore reported as a first
		// activity.
		return ABSNumberUtils.toInt(pdCustomerActivities.selectOneColumnGeneric(sql), 0) == 0;
	}

	public List<Customer> getCollectionOfDebtorsByCustomerNumberRange(long minNumber, long maxNumber, long buID) throws ServerArchipelException {
		return pdCustomer.getCollectionOfDebtorsByCustomerNumberRange(minNumber, maxNumber, buID);
	}

	public int getClusterFinancialYearStart(long custID, long freqID) throws ServerArchipelException {
		return pdCluster.getClusterFinancialYearStart(custID, freqID);
	}

	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId) throws ServerArchipelException {
		// This overload calls a different data-layer variant, passing -1 and false as its last two
		// arguments.
		return pdCustomerActivities.isDefinedCustomerActivity(custId, activityId, prBUId, -1l, false);
	}

	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId, long intBUId, long invBUId) throws ServerArchipelException {
		return pdCustomerActivities.isDefinedCustomerActivity(custId, activityId, prBUId, intBUId, invBUId);
	}

	public InvoiceFrequency getCustomerDefaultFrequency(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerDefaultFrequency(custID);
	}

	public long getMostRecentCutOffDateFromClusters(List clusters) throws ServerArchipelException {
		// The data layer returns a date, which is converted back to a long for the caller.
		return ABSDateUtils.fromDateToLong(pdInvoiceJobSchedule.getMostRecentCutOffDateFromClusters(clusters));
	}

	public long getCountryIDForCustomerID(long customerID) throws ServerArchipelException {
		return pdCustomer.getCountryIDForCustomerID(customerID);
	}

	public String getExtraname1ByCustomerId(long id) throws ServerArchipelException {
		return pdCustomer.getExtraname1ByCustomerId(id);
	}

	public Address getVisitAddressByCustomerId(long id) throws ServerArchipelException {
		return pdCustomer.getVisitAddress(id);
	}

	public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException {
		return pdAddress.zipCodeExists(sc);
	}

	public void updateSalesPerson(CallbackObject pl, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID,
								  String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog)
			throws ServerArchipelException {
		// The progress listener is optional. With a null pl the update runs without any progress
		// reporting.
		ProxyCallbackProgressListener proxyPL = null;
		if (pl != null)
			proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			if (proxyPL != null)
				proxyPL.startProcess();

			UpdateSalesPerson updateSalesPerson = Main.getBean(UpdateSalesPerson.class);
			updateSalesPerson.updateSalesPerson(proxyPL, selectZIPCode, zipCode, selectReplace, currentSalesPersonID, currentPerson,
												newSalesPersonID, newPerson, canCommit, calledFromDialog);
		} catch (Exception e) {
			// Failures are logged only and not rethrown, so the caller returns normally even when
			// the update did not complete.
			ExceptionHandlerServer.handleWithLogOnly(e, "Update Sales Person");
		} finally {
			// endProcess runs in finally, so a started progress is closed after success and
			// failure alike.
			if (proxyPL != null)
				proxyPL.endProcess(getSession());
		}
	}

	public Country getCountryForCustomerBU(long customerID) throws ServerArchipelException {
		return pdCountry.getCountryForCustomerBU(customerID);
	}

	public ArrayList getDeltoCustomersForDebtorOrPayBy(long customerID, boolean allBu) throws ServerArchipelException {
		return pdCustomer.getDeltoCustomersForDebtorOrPayBy(customerID, allBu);
	}

	public PersistentObject getCustomerInfoWithRestrict(long id) throws ServerArchipelException {
		// Both the customer and its general block are built fresh from the id alone and filled by
		// loadInfo.
		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		// customer general block
		CustomerGeneral custGeneral = new CustomerGeneral(customer.getID());
		pdCustomerGeneral.loadInfo(custGeneral);
		customer.setCustomerGeneral(custGeneral);

		// Residential settings are loaded only when the PWBBASIS module is present. Otherwise they
		// stay as loadInfo left them.
		boolean hasPwbBasis = AppServer.getInstance().hasModule(ABSModules.PWBBASIS);
		if (hasPwbBasis)
			pdCustomer.loadCustomerResidentialSettings(customer);

		// When the customer is not its own master account, the restrict flag is read for the
		// master account's id. It is stored on the master account object, not on the customer.
		if (!customer.isOwnMasterAccount()) {
			customer.getMasterAccount().setRestrictOnMAProducts(pdCustomer.isRestrictOnMAProducts(customer.getMasterAccount().getID()));
		}
		return customer;
	}

	/**
	 * @param customer - required.
	 * @return the given customer with its residential settings loaded
	 * @throws ServerArchipelException
	 */
	public Customer loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException {
		// Loads into the given object in place and returns that same instance.
		pdCustomer.loadCustomerResidentialSettings(customer);
		return customer;
	}

	/**
	 * This method will call all the neccessary methods to fill all the combo fileds
	 * of Customer Screen.
	 * @return an arraylist positioned as follows:
	 * 					0		Business Units
	 * 					1		Countries
	 * 					2		Languages
	 * 					3		Market Segment
	 * 					4		Sales Area
	 * 					5		Chain
	 * 					6		Communi.Method
	 * 					7		Payment Terms
	 * 					8		Form Layouts by type
	 * 					9		Currency
	 * 					10		Bank Institutions
	 * 					11		LabelLayout
	 * 					12		MIS Turnover Segment
	 * 					13		States
	 * 					14		Poroduct Quality Grade
	 * 					15		Acquisition Code
	 * 					16		National Account
	 * 					17	-->	WasteSite
	 * 					18	-->	Municipality
	 * 					19	-->	Customer ranking
	 * 					20	-->	Residual value scheme
	 * 					21	-->	Day
	 * @throws ServerArchipelException
	 */
	public ArrayList getFixedInfoForCombosInCustomerScreen() throws ServerArchipelException {
		// The list is filled by index, and ArrayList.add(index, value) throws
		// IndexOutOfBoundsException whenever the index is greater than the current size. Slots
		// must therefore be added strictly in order 0 to 21, and every branch must add its slot,
		// even if only null. The 22 is only the initial capacity; the list starts empty.
		int size = 22;
		ArrayList info = new ArrayList(size);
		// One SelectionCriteria is reused for several lookups. resetConditions must run before
		// each new set of conditions, or conditions from the previous lookup would carry into the
		// next query.
		SelectionCriteria sc = new SelectionCriteria();
		try {
			// Only ServerArchipelException is caught for each slot. That slot becomes null and the
			// remaining slots still load. Any other exception aborts the whole call.
			info.add(0, pdBusinessUnit.getAllBusinessUnits());
		} catch (ServerArchipelException ex) {
			// this is not fatal just give a warn about that to the ExceptionHandler and
			// put a null object instead.
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(0, null);
		}
		// get the countries..
		try {
			info.add(1, pdCountry.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(1, null);
		}
		// get the languages
		try {
			ArrayList<Language> languages = pdLanguage.getCollection(null);
			info.add(2, languages);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(2, null);
		}
		// get the market segments
		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.valueOf(true), 9);
			info.add(3, pdMarketSegment.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(3, null);
		}
		// get the Sales Areas
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.valueOf(true), 9);
			sc.addCondition("doNotLoadEmployeeInfo", 1, Boolean.valueOf(true), 9);
			info.add(4, pdSalesArea.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(4, null);
		}
		// get the Chains
		try {
			// Chains are read with null criteria, so the Sales Area conditions still held in sc do
			// not apply here.
			info.add(5, pdChain.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(5, null);
		}

		// get the communication methods
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.valueOf(true), 9);
			info.add(6, pdCommunicationMethod.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(6, null);
		}
		// get the paymentTerms
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.valueOf(true), 9);
			sc.addCondition("active", 1, Boolean.valueOf(true), 9);
			info.add(7, pdPaymentTerms.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(7, null);
		}
		// get the Formlayouts
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.valueOf(true), 9);
			info.add(8, pdFormLayout.getMapByFormLayoutType(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(8, null);
		}
		// get the Currencies.
		try {
			info.add(9, pdCurrency.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(9, null);
		}
		//get bank institutions for combo box
		boolean isBankInstitutionParameter = AppServer.getBooleanSettingValue("BANKINSTITUTION");
		// Slot 10 is always null when the BANKINSTITUTION setting is off, so a null here does not
		// by itself mean a load failure.
		if (isBankInstitutionParameter) {
			try {

				info.add(10, billingService.getAllBankInstitutionsForCombo(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(10, null);
			}
		} else {
			info.add(10, null);
		}
		// Label Layouts
		try {
			// Only label layouts of types 1, 2 and 3 are requested for the combo.
			ArrayList types = new ArrayList();
			types.add(Integer.valueOf(1));
			types.add(Integer.valueOf(2));
			types.add(Integer.valueOf(3));
			info.add(11, pdLabelLayout.getCollectionPerTypes(types));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(11, null);
		}

		// Slot 12 is loaded only when the MIS interface module is present. Otherwise it is set to
		// null so later indexes keep their position.
		if (AppServer.getInstance().hasModule(ABSModules.MISINTERFACE)) {
			// MIS Turnover Segment --> for the MISInterface module
			try {
				info.add(12, pdMISTurnoverSegment.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(12, null);
			}
		} else {
			info.add(12, null);
		}
		// States
		sc.resetConditions();
		try {
			sc.addCondition("doNotLoadTurnoverInfo", 1, Boolean.valueOf(true), 9);
			sc.addCondition("doNotLoadTaxRatesInfo", 1, Boolean.valueOf(true), 9);
			info.add(13, pdStates.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(13, null);
		}

		// Product Quality Grades
		sc.resetConditions();
		try {
			sc.addCondition("defectItem", 2, "Y", 9);
			sc.addCondition("doNotLoadDescriptions", 1, Boolean.valueOf(true), 9);
			info.add(14, pdQualityGrade.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(14, null);
		}

		// Acquisition Codes
		try {
			info.add(15, pdAcquisitionCode.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(15, null);
		}
		// National Accounts
		try {
			info.add(16, pdNationalAccount.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(16, null);
		}

		// Slots 17 and 18 both depend on the environmental services module and are both null
		// without it.
		if (AppServer.getInstance().hasModule(ABSModules.ENVIRONMENTALSERVICES)) {
			// WasteSites
			try {
				info.add(17, pdWasteSite.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(17, null);
			}
			try {
				info.add(18, pdMunicipality.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(18, null);
			}
		} else {
			info.add(17, null);
			info.add(18, null);
		}

		try {
			info.add(19, pdCustomerRanking.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(19, null);
		}
		try {
			info.add(20, pdResidualValueScheme.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(20, null);
		}
		// days
		sc.resetConditions();
		try {
			sc.addCondition("justOneDescription", 1, Boolean.valueOf(true), 9);
			info.add(21, pdDay.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(21, null);
		}

		return info;
	}

	public boolean existsInvBUForCustButNotDebtor(long customerID, long debtorID) throws ServerArchipelException {
		return pdCustomer.existsInvBUForCustButNotDebtor(customerID, debtorID);
	}

	public boolean isRestrictOnMAProducts(long customerID) throws ServerArchipelException {
		return pdCustomer.isRestrictOnMAProducts(customerID);
	}

	public Customer getCustomerWithCBI(long id, boolean loadCurrency) throws ServerArchipelException {
		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		CustomerBillingInfo cbi = new CustomerBillingInfo();
		// Billing info is loaded only when the customer is its own debtor. For any other customer
		// it stays as loadInfo set it.
		if (customer.getID() == customer.getDebtor().getID()) { // if an external customer(IS DEBTOR)
			cbi.setID(customer.getID());
			pdCustomerBillingInfo.loadInfo(cbi);
			customer.setCustomerBillingInfo(cbi);
		}

		if (loadCurrency) {
			// Fills the Currency object the customer already references rather than replacing it.
			pdCurrency.loadInfo(customer.getCurrency());
		}

		return customer;
	}

	public ArrayList getCustomerInfoForCFD(long id) throws ServerArchipelException {
		return pdCustomer.getCustomerInfoForCFD(id);
	}

	public ProductListPerCustomer loadPLPCminInfo(long plpcID) throws ServerArchipelException {
		return pdProductListPerCustomer.loadPLPCminInfo(plpcID);
	}

	public Customer getCustomerRelatedInfo(long id, boolean loadMinimalInfo) throws ServerArchipelException {
		return pdCustomer.getCustomerRelatedInfo(id, loadMinimalInfo);
	}

	public Address getAddressForCustomer(long customerID, String addressType) throws ServerArchipelException {
		return pdCustomer.getAddressForCustomer(customerID, addressType);
	}

	public boolean existsCBIForCustomer(long customerID) throws ServerArchipelException {
		return pdCustomerBillingInfo.existsCBIForCustomer(customerID);
	}

	public int getCountCustomerCostSpecificationForPLPC(long customerID, long customerCostSpecificationID) throws ServerArchipelException {
		return pdCustomer.getCountCustomerCostSpecificationForPLPC(customerID, customerCostSpecificationID);
	}

	public int getCountCustomerCostSpecificationForActive(long customerID, long customerCostSpecificationID)
			throws ServerArchipelException {
		return pdCustomer.getCountCustomerCostSpecificationForActive(customerID, customerCostSpecificationID);
	}

	public boolean isPayByCustomerForOthers(long customerID) throws ServerArchipelException {
		return pdCustomer.isPayByCustomerForOthers(customerID);
	}

	/**
	 * Returns the default BusinessUnit id.
	 * @param - custId
	 * @return - the default Bu id for the selected customer.
	 * @throws ServerArchipelException
	 */
	public long getCustomerDefaultBusinessUnitID(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerDefaultBusinessUnitID(custID);
	}

	/**
	 * Returns the plant id.
	 * @param - custId
	 * @return - the plant id for the selected customer.
	 * @throws ServerArchipelException
	 */
	public long getCustomerPlantID(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerPlantID(custID);
	}
}
