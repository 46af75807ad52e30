package obvatia.bl.customer;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.garment.mua.MUASettings;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.customer.IPDAddressTaxArea;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDCustomerSpecialChargePrice;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDeliveryPointImage;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDNationalAccount;
import obvatia.dal.customer.IPDPlantDeptPerCustAct;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.garment.mua.IPDMUACustomerSettings;
import obvatia.dal.product.IPDActivity;
import obvatia.dto.customer.DTOTaxAreaResult;
import obvatia.dto.multiread.VariableServiceShortcutDetails;
import obvatia.dto.plant.CollectionForPlantDeptValidation;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The class-based scoped proxy subclasses this class, so the class and its public methods must
 * stay non-final for calls to go through the proxy.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	private IPDDay pdDay;

	private IPDCustomer pdCustomer;

	private IPDContactPerson pdContactPerson;

	private IPDDistributionPoint pdDistributionPoint;

	private IPDDepartment pdDepartment;

	private IPDCustomerActivities pdCustomerActivities;

	private IPDStandardDelivery pdStandardDelivery;

	private IPDCustomerBillingInfo pdCustomerBillingInfo;

	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	private IPDNationalAccount pdNationalAccount;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;

	private IPDCustomerExtraInfo pdCustomerExtraInfo;

	private IPDStockCountSchedule pdStockCountSchedule;

	private IPDPlantDeptPerCustAct pdPlantDeptPerCustAct;

	private IPDAddressTaxArea pdAddressTaxArea;

	private IPDActivity pdActivity;

	private IPDMUACustomerSettings pdMUACustomerSettings;

	private IPDDeliveryPointImage pdDeliveryPointImage;

	private IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;

	private IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	/**
	 * Returns a list with all stock count days for the customer with the
	 * given customer id.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<Day> getAllStockCountDaysForCustomer(long customerID) throws ServerArchipelException {
		return pdStockCountSchedule.getAllStockCountDaysForCustomer(customerID);
	}

	/**
	 * Retrieve active departments for a customer ID.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getNumberOfActiveDepartmentsForCustomerID(long customerID) throws ServerArchipelException {

		return pdDepartment.getNumberOfActiveDepartmentsForCustomerID(customerID);
	}

	/**
	 * Returns the number of active(not blacklisted) distribution points for the
	 * customer ID.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getNumberOfActiveDistributionPointsForCustomerID(long customerID) throws ServerArchipelException {
		return pdDistributionPoint.getNumberOfActiveDistributionPointsForCustomerID(customerID);
	}

	/**
	 * Returns the number of transport delivery in scheme article for the
	 * customer ID.
	 * 
	 * @param customerID
	 * @return number of transport delivery in scheme article counts
	 * @throws ServerArchipelException
	 */
	public long getNumberOfTransportArticlesForCustomerID(long customerID) throws ServerArchipelException {
		return pdDistributionPoint.getNumberOfTransportArticlesForCustomerID(customerID);
	}

	/**
	 * Checks if the current customer with the given ID is active for the current
	 * date.
	 * 
	 * @param customerID
	 * @return true if the customer is not blacklisted or it is blacklisted but
	 *         the blacklist is past the current date
	 * @throws ServerArchipelException
	 */
	public boolean isCustomerActiveForCurrentDate(long customerID) throws ServerArchipelException {
		return pdCustomer.isCustomerActiveForCurrentDate(customerID);
	}

	/**
	 * Check for the combination of articles with articleMUACode with articles
	 * packing note name if there are articles with different measuring unit code
	 *
	 * @param customerID
	 * @param weighingCategoryID
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsUniqueCurtainsForCustomer(long weighingCategoryID, long customerID) throws ServerArchipelException {
		return pdWeighingCategoryPerCustomer.existsUniqueCurtainsForCustomer(weighingCategoryID, customerID);
	}

	/**
	 * Retrieve all custom settings for a customer ID.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<MUASettings> getMUASettingsForCustomer(long customerID) throws ServerArchipelException {

		// Reading and writing MUA settings goes through customerService, while
		// getMuaCustomerSettingByName reads pdMUACustomerSettings directly. Changes to how
		// settings are stored need to keep both paths consistent.
		return customerService.getMUASettingsForCustomer(customerID);
	}

	/**
	 * Retrieve MUACustomerSettings entity by MUASetting ID.
	 * 
	 * @param customerID
	 * @param muaSettingID
	 * @return
	 * @throws ServerArchipelException
	 */
	public MUASettings getMUACustomerSetting(long customerID, long muaSettingID) throws ServerArchipelException {

		return customerService.getMUACustomerSetting(customerID, muaSettingID);
	}

	/**
	 * Creates new MUASettings or updates the existing one passed in bean
	 * object.
	 * 
	 * @param customerID
	 * @param muaSetting
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void createOrStoreMUACustomerSetting(long customerID, MUASettings muaSetting) throws ServerArchipelException {

		customerService.createOrStoreMUACustomerSetting(customerID, muaSetting);
	}

	/**
	 * Creates a vertex service instance using vertex service code and retrieves
	 * the tax area result
	 * 
	 * @param customerId
	 * @param address
	 * @param country
	 * @return
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public List<DTOTaxAreaResult> getTaxAreaResult(long customerId, Address address, Country country) throws ServerArchipelException {

		try {
			// VertexService is looked up from the bean container on every call rather than held in
			// a field.
			VertexService vertexService = Main.getBean(VertexService.class);

			return vertexService.getTaxAreaResult(customerId, address, country);

		} catch (MalformedURLException noe) {
			// MalformedURLException is the only checked exception handled here. It is rethrown as
			// the declared ServerArchipelException, built from an empty first argument and the
			// original message.
			throw new ServerArchipelException("", noe.getMessage());
		}
	}

	/**
	 * Returns the list of DEPARTMENT only for one customer, used in Batch Job -
	 * Importing Orders
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<Department> getDepartmentsForInternalCalcAndBatchJob(long customerID) throws ServerArchipelException {

		return pdDepartment.getDepartmentsForInternalCalcAndBatchJob(customerID);
	}

	/**
	 * Checks if there is a configuration for the customer regarding the plant,
	 * department and activity that is being validated
	 * 
	 * @param validationIDs
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsPlantDeptPerCustAct(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException {

		return pdPlantDeptPerCustAct.existsPlantDeptPerCustAct(validationIDs);
	}

	/**
	 * Gets the customer Billing info.
	 * 
	 * @param customerID
	 *            ID of the customer.
	 * @return the customer invoice base data according to the id.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public CustomerBillingInfo getCustomerBillingInfo(long customerID) throws ServerArchipelException {
		// The object is created with only the customer ID and then filled in place by loadInfo. If
		// either loadInfo or getInvoiceContactPerson throws NoDataFoundException, the partly
		// filled object is dropped and the method returns null. Callers must therefore null-check
		// the result, even when billing data exists but the invoice contact lookup fails that way.
		CustomerBillingInfo customerBillingInfo = new CustomerBillingInfo(customerID);
		try {
			pdCustomerBillingInfo.loadInfo(customerBillingInfo, false);
			// The contact person is attached only after the billing data has loaded. A
			// NoDataFoundException from loadInfo skips this call completely.
			customerBillingInfo.setContactPerson(getInvoiceContactPerson(customerID));
		} catch (NoDataFoundException e) {
			customerBillingInfo = null;
		}

		return customerBillingInfo;
	}

	/**
	 * Deletes compatibility configuration between plant department and customer
	 * activity
	 * 
	 * @param validationIDs
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void removePlantDeptPerCustActConfig(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException {

		customerService.removePlantDeptPerCustActConfig(validationIDs);
	}

	/**
	 * Updates the tax area ID for an address
	 * 
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void updateCleanedTaxAreaID(String taxAreaID, int confidenceIndicator, long addressID) throws ServerArchipelException {

		AddressTaxArea addressTaxArea = new AddressTaxArea();
		addressTaxArea.setID(addressID);
		// The existing row has to be loaded before the two setters run. The store below then
		// writes back every other field unchanged, and only the tax area ID and confidence
		// indicator are replaced. If the setters ran before loadInfo, the load could overwrite the
		// new values.
		pdAddressTaxArea.loadInfo(addressTaxArea);

		addressTaxArea.setTaxAreaID(taxAreaID);
		addressTaxArea.setConfidenceIndicator(confidenceIndicator);
		// This path expects the row for addressID to exist already. The insert path is used when
		// it does not.
		pdAddressTaxArea.store(addressTaxArea);

	}

	@AbsTransactional(doCommit = true)
	public void insertCleanedTaxAreaID(String taxAreaID, int confidenceIndicator, long addressID) throws ServerArchipelException {

		// Unlike the update path, nothing is loaded first. Any field other than the ID, tax area
		// ID and confidence indicator is left at whatever a new AddressTaxArea holds.
		AddressTaxArea addressTaxArea = createAddressTaxArea(taxAreaID, confidenceIndicator, addressID);

		pdAddressTaxArea.create(addressTaxArea);

	}

	/**
	 * The address ID is reused as the AddressTaxArea ID, which ties one tax area record to each
	 * address. This only builds the object; insertCleanedTaxAreaID persists it.
	 */
	public AddressTaxArea createAddressTaxArea(String taxAreaID, int confidenceIndicator, long addressID) {
		AddressTaxArea addressTaxArea = new AddressTaxArea();
		addressTaxArea.setID(addressID);
		addressTaxArea.setTaxAreaID(taxAreaID);
		addressTaxArea.setConfidenceIndicator(confidenceIndicator);
		return addressTaxArea;
	}

	@AbsTransactional(doCommit = true)
	public void updateCleanedTaxAreaIDLog(CallbackObject pl, String dialogCode, String taxAreaID, int confidenceIndicator, long addressID,
			boolean insertOperation) throws ServerArchipelException {

		// The listener stays null until its constructor succeeds. This is why the finally block
		// checks for null before ending the process.
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		try {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "UpdateCleanedTaxAreaID", getSession(), true);
			proxyPL.startProcess();
			// A single unit is reserved, because exactly one address is inserted or updated per
			// call.
			proxyPL.setNoOfUnitsBar(1);
			// insertOperation decides between create and store. Passing false for an address with
			// no row, or true for one that already has a row, sends the request down the wrong
			// path.
			if (insertOperation) {
				insertCleanedTaxAreaID(taxAreaID, confidenceIndicator, addressID);
				// The message is set only after the write returns. If the write throws, no message
				// is recorded, but endProcess still runs in finally.
				proxyPL.setMessage("Address " + addressID + " has been inserted with tax area ID = " + taxAreaID);
			} else {
				updateCleanedTaxAreaID(taxAreaID, confidenceIndicator, addressID);
				proxyPL.setMessage("Address " + addressID + " has been updated with tax area ID = " + taxAreaID);
			}

		} finally {
			if (proxyPL != null) {
				// endProcess runs on success and on failure alike, so a started process is always
				// closed once the listener has been built.
				proxyPL.endProcess(getSession());
			}
		}
	}

	/**
	 * Checks if the given combination of processingBUID and internalBUID is
	 * allowed for the given customer and activity.
	 * 
	 * @param customerID
	 * @param activityID
	 * @param processingBUID
	 * @param internalBUID
	 * @param prevProcessingBUID
	 * @param prevInternalBUID
	 * @return boolean denoting whether the combination is allowed or not.
	 * @throws ServerArchipelException
	 */
	public boolean isCombinationAllowedForSameActivity(long customerID, long activityID, long processingBUID, long internalBUID, long prevProcessingBUID,
			long prevInternalBUID) throws ServerArchipelException {

		// The previous processing and internal BU IDs are passed through unchanged. The check
		// compares the new combination against them.
		return pdCustomerActivities.isCombinationAllowedForSameActivity(customerID, activityID, processingBUID, internalBUID, prevProcessingBUID,
				prevInternalBUID);
	}

	public boolean existsCustomerInCustomerExtraInfo(long customerID) throws ServerArchipelException {

		return pdCustomerExtraInfo.existsCustomerInCustomerExtraInfo(customerID);
	}

	/**
	 * Will return the list of all the activities which customer speciality level
	 * between min and max values and customer processing bu is the buID passed
	 * in argument.
	 * 
	 * @param businessUnitID
	 * @param minCustomerNumber
	 * @param maxCustomerNumber
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<Activity> getAllActivitiesForInternalProcessingBU(long businessUnitID, long minCustomerNumber, long maxCustomerNumber)
			throws ServerArchipelException {

		return pdActivity.getAllActivitiesForInternalProcessingBU(businessUnitID, minCustomerNumber, maxCustomerNumber);
	}

	public Map<Integer, List<DeliveryDay>> getDeliveryDaysForPLPC(long customerID) throws ServerArchipelException {

		return pdCustomer.getDeliveryDaysForPLPC(customerID);
	}

	@AbsTransactional(doCommit = true)
	public void updateStandardDeliveryPlantDepartmentToNull(long customerId, long plantId) throws ServerArchipelException {

		pdStandardDelivery.updateStandardDeliveryPlantDepartmentToNull(customerId, plantId);
	}

	/**
	 * Method will return a setting from table MUACustomerSettings for a given
	 * customer and setting name
	 * 
	 * @param customerID
	 * @param settingName
	 * @return setting from table MUACustomerSettings for a given customer and
	 *         setting name
	 * @throws ServerArchipelException
	 */
	public String getMuaCustomerSettingByName(long customerID, String settingName) throws ServerArchipelException {

		return pdMUACustomerSettings.getMuaCustomerSettingByName(customerID, settingName);
	}

	/**
	 * Returns the allowed customerDeliveryScheme for the specified customer.
	 * 
	 * @param customerID
	 * @param loadRouteStops
	 * @param deliveryDate
	 * @param plpcID
	 * @param onlyActiveCustomerDeliverySchemes
	 *            (do not add non active CDS to list)
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<DeliveryScheme> getAllowedCustomerDeliverySchemes(long customerID, boolean loadRouteStops, long deliveryDate, long plpcID,
			boolean onlyActiveCustomerDeliverySchemes) throws ServerArchipelException {

		// The delivery date arrives as a long and is converted with ABSDateUtils before the query.
		// Callers must pass the long form that fromLongToDate expects.
		return pdCustomerDeliveryScheme.getAllowedCustomerDeliverySchemes(customerID, loadRouteStops, ABSDateUtils.fromLongToDate(deliveryDate), plpcID,
				onlyActiveCustomerDeliverySchemes);

	}

	/**
	 * Marks as deleted the DeliveryPointImage objects found in list the
	 * argument.
	 * 
	 * @param deliveryPointImageList
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void deleteMultipleDeliveryPointImages(List<Long> deliveryPointImageList) throws ServerArchipelException {

		// The javadoc describes this as marking the images as deleted, and the list holds image
		// IDs rather than image objects.
		pdDeliveryPointImage.deleteMultipleDeliveryPointImages(deliveryPointImageList);
	}

	/**
	 * Fetches Variable Shortcut button info for the given list
	 * 
	 * @param list
	 * @return fetched list
	 * @throws ServerArchipelException
	 */
	public List<VariableServiceShortcutDetails> fillVSButtonInfo(List<VariableServiceShortcutDetails> list) throws ServerArchipelException {

		return customerService.fillVSButtonInfo(list);
	}

	/**
	 * Retrieves the day's description for the given ID.
	 * 
	 * @param dayID
	 *            day's ID
	 * @return day's description
	 * @throws ServerArchipelException
	 */
	public String getDayDescriptionForDay(long dayID) throws ServerArchipelException {
		return pdDay.getDayDescription(dayID);
	}

	/**
	 * Gets all the delivery point images for a given delivery point;
	 * 
	 * @param deliveryPointID
	 * @param onlyActive
	 * @return the delivery point images
	 * @throws ServerArchipelException
	 */
	public List<DeliveryPointImage> getAllDeliveryPointImages(long deliveryPointID, boolean onlyActive) throws ServerArchipelException {
		return pdDeliveryPointImage.getAllDeliveryPointsImages(deliveryPointID, onlyActive);
	}

	/**
	 * Returns the customer short info for the given customerID.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public Customer getCustomerShortInfo(long customerID) throws ServerArchipelException {
		// The Customer is created with just its ID and filled in place. This method returns that
		// same instance and never returns null itself.
		Customer customer = new Customer(customerID);
		pdCustomer.loadCustomerShortInfo(customer);
		return customer;
	}

	public BusinessUnit getProcessingBUForCustomer(long customerID, boolean filterAllowedBUs) throws ServerArchipelException {
		return pdCustomerActivities.getProcessingBUForCustomer(customerID, filterAllowedBUs);
	}

	public long createCustomerExtraInfo(CustomerExtraInfo cei) throws ServerArchipelException {
		return pdCustomerExtraInfo.create(cei);

	}

	public boolean existsCustomerSpecialChargePrice(long customerID) throws ServerArchipelException {
		return pdCustomerSpecialChargePrice.existsCustomerSpecialChargePrice(customerID);
	}

	public boolean isBusinessUnitDefinedForUser(long systemUserID, long businessUnitID) throws ServerArchipelException {
		return pdBusinessUnitPerUserGroup.isBusinessUnitDefinedForUser(systemUserID, businessUnitID);
	}

	public ArrayList<Customer> getCustomersListForDebtor(long debtorID) throws ServerArchipelException {
		return pdCustomer.getCustomersListForDebtor(debtorID);

	}

	public ContactPerson getStatementContactPerson(long customerID) throws ServerArchipelException {
		return pdContactPerson.getStatementContactPerson(customerID);
	}

	@AbsTransactional(doCommit = true)
	public void updateRemarkOnDistributionPoint(boolean isPackingNoteRemark, long distrPointID, long depID, String remark, long endDate)
			throws ServerArchipelException {
		// The end date gets the same long-to-Date conversion as the delivery date in
		// getAllowedCustomerDeliverySchemes.
		pdDistributionPoint.updateRemarkOnDistributionPoint(isPackingNoteRemark, distrPointID, depID, remark, ABSDateUtils.fromLongToDate(endDate));

	}

	@Override
	public ArrayList<NationalAccount> getNationalAccountsForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return pdNationalAccount.getCollection(sc);
	}

	public List<ProductListPerCustomer> getPLPCShortInfoForIDs(List<Long> plpcIDs) throws ServerArchipelException {
		return pdProductListPerCustomer.getPLPCShortInfoForIDs(plpcIDs);
	}

	public List<Long> getCustomerIDsFromNationalAccountsList(List<Long> nationalAccountIDsList) throws ServerArchipelException {
		return pdNationalAccount.getCustomerIDsFromNationalAccountsList(nationalAccountIDsList);
	}

	public List<Customer> getCustomersForProductConversionWizard(long buID, long marketSegmentID, long masterAccountID, long chainID, String partialName,
			long custNumber, List<Long> selectedBUsIDsList) throws ServerArchipelException {
		return pdCustomer.getCustomersForProductConversionWizard(buID, marketSegmentID, masterAccountID, chainID, partialName, custNumber, selectedBUsIDsList);
	}
}
