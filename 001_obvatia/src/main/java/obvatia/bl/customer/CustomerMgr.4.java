package obvatia.bl.customer;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.CustomerTablePDHelper;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
	private IPDCustomer pdCustomer;
	private IPDCostCenter pdCostCenter;
	private IPDCostCenterGroup pdCostCenterGroup;
	private IPDContactPerson pdContactPerson;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
	private IPDProductGroupPerCustomer pdProductGroupPerCustomer;

	/**
	 * The row helper must be set on the table helper before dynamicGetCollection, which builds the
	 * rows with it. The helper is fetched from Main.getBean on every call.
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public ArrayList getDetailsCollectionForTable(CustomerDetailsTableRowHelper customerDetailsTableRowHelper, SelectionCriteria sc, boolean hasInvoicePerActivity, boolean isMAL, boolean hasMinInvoiceAmntToBeReached, boolean hasZipSalesEmpl, boolean hasExportDelNoteInfo, boolean hasPrintTransportLabelsInAdv,
			boolean hasInternalCalc, boolean hasTRADE, boolean isAMM, boolean hasEDIFaktUS, boolean hasContractPOSubcontractor) throws ServerArchipelException {
		CustomerTablePDHelper pdCustomerTableHelper = Main.getBean(CustomerTablePDHelper.class);
		pdCustomerTableHelper.setRowHelper(customerDetailsTableRowHelper);
		return pdCustomerTableHelper.dynamicGetCollection(sc, hasInvoicePerActivity, isMAL, hasMinInvoiceAmntToBeReached, hasExportDelNoteInfo, hasPrintTransportLabelsInAdv, isAMM, hasEDIFaktUS, hasContractPOSubcontractor);
	}

	public Customer getMinInvCustomer(long invBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		return pdCustomer.getMinInvCustomer(invBusinessUnitID, invoiceFrequencyID);
	}

	public Customer getMaxInvCustomer(long invBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		return pdCustomer.getMaxInvCustomer(invBusinessUnitID, invoiceFrequencyID);
	}

	public Customer getMaxInvConsolidatedCustomer(long invBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		return pdCustomer.getMaxInvConsolidatedCustomer(invBusinessUnitID, invoiceFrequencyID);
	}

	public Customer getMinInvConsolidatedCustomer(long invBusinessUnitID, long invoiceFrequencyID, boolean filterForNullCluster, boolean filterInvBUOrNotCA) throws ServerArchipelException {
		return pdCustomer.getMinInvConsolidatedCustomer(invBusinessUnitID, invoiceFrequencyID, filterForNullCluster, filterInvBUOrNotCA);
	}

	public Customer getMaxInvConsolidatedCustomer(long invBusinessUnitID, long invoiceFrequencyID, boolean filterForNullCluster, boolean filterInvBUOrNotCA) throws ServerArchipelException {
		return pdCustomer.getMaxInvConsolidatedCustomer(invBusinessUnitID, invoiceFrequencyID, filterForNullCluster, filterInvBUOrNotCA);
	}

	public DTONumber getCustomerForCrmNumber(long exceptThisID, String crmNo) throws ServerArchipelException {
		return pdCustomer.getCustomerForCrmNumber(exceptThisID, crmNo);
	}

	public PersistentObject getMinCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessunitID, boolean defaultBU, SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomer.getMinCustomer(processedbusinessunit, invoicedbusinessunit, businessunitID, defaultBU, sc);
	}

	public PersistentObject getMinCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessunitID, boolean defaultBU, SelectionCriteria sc, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		return pdCustomer.getMinCustomer(processedbusinessunit, invoicedbusinessunit, businessunitID, defaultBU, sc, allowedGarmentInsurances);
	}

	public PersistentObject getMinCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessunitID, boolean defaultBU, boolean onlyActive) throws ServerArchipelException {
		return pdCustomer.getMinCustomer(processedbusinessunit, invoicedbusinessunit, businessunitID, defaultBU, onlyActive);
	}

	public PersistentObject getMaxCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID, boolean defaultBU, SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomer.getMaxCustomer(processedbusinessunit, invoicedbusinessunit, businessUnitID, defaultBU, sc);
	}

	public PersistentObject getMaxCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID, boolean defaultBU, SelectionCriteria sc, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		return pdCustomer.getMaxCustomer(processedbusinessunit, invoicedbusinessunit, businessUnitID, defaultBU, sc, allowedGarmentInsurances);
	}

	public PersistentObject getMaxCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID, boolean defaultBU, boolean onlyActive) throws ServerArchipelException {
		return pdCustomer.getMaxCustomer(processedbusinessunit, invoicedbusinessunit, businessUnitID, defaultBU, onlyActive);
	}

	public PersistentObject getMinDebtor(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID) throws ServerArchipelException {
		return pdCustomer.getMinDebtor(processedbusinessunit, invoicedbusinessunit, businessUnitID);
	}

	public PersistentObject getMaxDebtor(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID) throws ServerArchipelException {
		return pdCustomer.getMaxDebtor(processedbusinessunit, invoicedbusinessunit, businessUnitID);
	}

	public ArrayList<Activity> getAllCustomerActivitiesForWEB(ArrayList<Long> customerIds, long webUserLanguageId) throws ServerArchipelException {

		return pdCustomerActivities.getAllCustomerActivitiesForWeb(customerIds, webUserLanguageId);
	}

	/**
	 * Delegates with an empty visibleColumns string and no garment-insurance filter.
	 */
	public ArrayList getAllCustomersForSearchField(SelectionCriteria sc, boolean justDebtors, boolean alsoNotExisting) throws ServerArchipelException {
		return getAllCustomersForSearchField(sc, justDebtors, alsoNotExisting, "");
	}

	public ArrayList getAllCustomersForSearchField(SelectionCriteria sc, boolean justDebtors, boolean alsoNotExisting, String visibleColumns) throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(sc, justDebtors, alsoNotExisting, visibleColumns);
	}

	public ArrayList getAllCustomersForSearchField(SelectionCriteria sc, boolean justDebtors, boolean alsoNotExisting, String visibleColumns, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(sc, justDebtors, alsoNotExisting, visibleColumns, allowedGarmentInsurances);
	}

	/**
	 * The extra customer is put at index 0 only when justDebtors is true and it is not null. It is
	 * not checked against the found list, so it can appear twice. The list returned by the search
	 * must accept add.
	 */
	public ArrayList getCustomerSRCData(SelectionCriteria sc, boolean justDebtors, boolean alsoNotExisting, Customer extraCustomer, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		ArrayList foundCustomers = getAllCustomersForSearchField(sc, justDebtors, alsoNotExisting, "", allowedGarmentInsurances);

		if (justDebtors && extraCustomer != null) {
			foundCustomers.add(0, extraCustomer);
		}

		return foundCustomers;
	}

	public List<Customer> getAllPayByCustomersForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomer.getAllPayByCustomersForSearchField(sc);
	}

	public ArrayList getDeliveryDaysPerCustomer(long customerID, int typeOfDelDay) throws ServerArchipelException {
		return pdCustomer.getAllDeliveryDays(customerID, typeOfDelDay);
	}

	public ArrayList getSchemeDeliveryDaysOnCustomer(long customerID) throws ServerArchipelException {
		return pdCustomer.getSchemeDeliveryDaysOnCustomer(customerID);
	}

	public boolean isCustomerDeliveredOnDate(long customerID, long ldate) throws ServerArchipelException {
		return customerService.isCustomerDeliveredOnDate(customerID, ldate);
	}

	public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException {
		return pdCustomer.getNoCustomersUsingGarmentDispenser();
	}

	public long getProcessBUForProduct(long customerID, long productID) throws ServerArchipelException {
		return pdCustomerActivities.getProcessBUForProduct(customerID, productID);
	}

	/**
	 * A productID above zero resolves the business unit for that product. Zero or a negative ID
	 * falls back to the PWB lookup for the customer. The initial -1 is always overwritten.
	 */
	public long getProcessBUForPWBProduct(long customerID, long productID) throws ServerArchipelException {
		long buID = -1;

		if (productID > 0)
			buID = pdCustomerActivities.getProcessBUForProduct(customerID, productID);
		else
			buID = pdCustomerActivities.getProcessBUForPWBProduct(customerID);

		return buID;
	}

	/**
	 * With no activities invoiced by this business unit, the cut-off date may change. A single
	 * activity with a final invoice already created blocks the change.
	 */
	public boolean canChangeCutOffDate(long customerID, long invBusinessUnitID) throws ServerArchipelException {
		ArrayList<CustomerActivities> al = pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invBusinessUnitID);
		if (al == null || al.isEmpty())
			return true;
		Iterator<CustomerActivities> it = al.iterator();
		while (it.hasNext()) {
			CustomerActivities ca = it.next();
			if (ca.isFinalInvoiceCreated())
				return false;
		}
		return true;
	}

	/**
	 * Same as the full overload with orderByCutOffDate set to false.
	 */
	public long getCutOffDate(long customerID, long invBusinessUnitID, Boolean separateInvoice, InvoiceFrequency frequency, boolean hasInvoicePerActivity) throws ServerArchipelException {
		return getCutOffDate(customerID, invBusinessUnitID, separateInvoice, frequency, hasInvoicePerActivity, false);
	}

	public long getCutOffDate(long customerID, long invBusinessUnitID, Boolean separateInvoice, InvoiceFrequency frequency, boolean hasInvoicePerActivity, boolean orderByCutOffDate)
			throws ServerArchipelException {
		return customerService.getCutOffDate(customerID, invBusinessUnitID, separateInvoice, frequency, hasInvoicePerActivity, orderByCutOffDate);
	}

	/**
	 * Builds an object holding only the three key IDs (customer, activity, processing business
	 * unit) and lets load fill in the rest. The same instance is returned.
	 */
	public PersistentObject getCustomerActivities(long id, long activityID, long processBusinessUnitID) throws ServerArchipelException {
		CustomerActivities ob = new CustomerActivities();
		ob.setCustomer(new Customer(id));
		ob.setActivity(new Activity(activityID));
		ob.setProcessBusinessUnit(new BusinessUnit(processBusinessUnitID));
		pdCustomerActivities.load(ob);
		return ob;
	}

	@AbsTransactional(doCommit = true)
	public long addCustomerActivities(CustomerActivities obj) throws ServerArchipelException {
		return pdCustomerActivities.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updateCustomerActivities(CustomerActivities obj) throws ServerArchipelException {
		pdCustomerActivities.store(obj);
	}

	public boolean isAnyWeighingCategoryDefinedForCustomer(long customerId, long processingBuID, long internalBuID) throws ServerArchipelException {
		return pdWeighingCategoryPerCustomer.isAnyWeighingCategoryDefinedForCustomer(customerId, processingBuID, internalBuID);
	}

	/**
	 * Removes one customer activity and then the plant departments linked to it for the same
	 * processing business unit. When checkPGandWC is false, removal goes ahead without checking
	 * for linked product groups or weighing categories.
	 */
	@AbsTransactional(doCommit = true)
	public void deleteCustomerActivities(long customerID, long activityID, long processingBuID, boolean checkPGandWC) throws ServerArchipelException {
		if (checkPGandWC) {
			// Object caching is switched on before the lookups below, as in
			// getAllCustomerActivitiess(SelectionCriteria).
			Transaction.startCaching(CacheManager.OBJECTS);
			SelectionCriteria sc = new SelectionCriteria();
			// The criteria use only customer and activity, not processingBuID. The count below
			// therefore spans every processing business unit that holds this activity.
			sc.addCondition("customer_id", 1, Long.valueOf(customerID), 9);
			sc.addCondition("activity_id", 1, Long.valueOf(activityID), 9);

			// related records only block the removal when this is the only occurrence of the activity
			ArrayList customerActivities = pdCustomerActivities.getCollection(sc);

			if (customerActivities.size() == 1) {
				// check product groups
				ArrayList relatedRecords = pdProductGroupPerCustomer.getCollection(sc);

				if (relatedRecords != null && !relatedRecords.isEmpty()) {
					// The exception is thrown before anything is removed, so nothing is deleted.
					// Product groups are checked first, so their message wins when both kinds of
					// record exist.
					throw new ServerArchipelException(getResourceBundle().getString("msgRelatedProductGroups"));
				}
				// check weighing categories
				relatedRecords = pdWeighingCategoryPerCustomer.getCollection(sc);

				if (relatedRecords != null && !relatedRecords.isEmpty()) {
					throw new ServerArchipelException(getResourceBundle().getString("msgRelatedWeighingCategories"));
				}
			}
		}

		// The activity row is removed before its plant departments, and both happen in the one
		// committing call.
		pdCustomerActivities.removeCustomerActivities(customerID, activityID, processingBuID);
		customerService.removePlantDeptsPerCustAct(customerID, activityID, processingBuID);
	}

	/**
	 * Turns on object caching before the query. The customerID overload below does not.
	 */
	public ArrayList getAllCustomerActivitiess(SelectionCriteria sc) throws ServerArchipelException {
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdCustomerActivities.getCollection(sc);
	}

	public ArrayList getAllCustomerActivitiess(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivities(customerID);
	}

	public ArrayList getAllCustomerActivities(long customerID, long currentBUID) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivities(customerID, currentBUID);
	}

	public List<CustomerActivities> getAllCustomerActivitiesProcessedByBu(long customerId, long plantId) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivitiesProcessedByPlantId(customerId, plantId);
	}

	public CustomerActivities getFirstCustomerActivities(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getFirstCustomerActivities(customerID);
	}

	/**
	 * The generated ID is written back onto the passed object, so callers can use their own
	 * reference afterwards.
	 */
	@AbsTransactional(doCommit = true)
	public long addCostCenter(PersistentObject obj) throws ServerArchipelException {
		long id = -1;

		CostCenter cc = (CostCenter) obj;

		id = pdCostCenter.create(cc);

		cc.setID(id);

		// A transfer ID above zero means the cost center came from an ERP transfer. The transfer
		// entry is marked only once create has returned, so a failed create leaves it untouched.
		if (cc.getTransferId() > 0) {
			ErpUtils erpUtils = Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(cc.getTransferId(), 2);
		}

		return id;
	}

	@AbsTransactional(doCommit = true)
	public long addDeliveryPoint(PersistentObject obj) throws ServerArchipelException {
		long id = -1;

		DeliveryPoint deliveryPoint = (DeliveryPoint) obj;

		id = pdDeliveryPoint.create(deliveryPoint);

		deliveryPoint.setID(id);
		// Same pattern as addCostCenter, with a different status argument for delivery points.
		if (deliveryPoint.getTransferId() > 0) {
			ErpUtils erpUtils = Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(deliveryPoint.getTransferId(), 4);
		}

		return id;
	}

	/**
	 * Returns the cost centers in the reverse of the order getInfoCollection delivers them. The
	 * reversal works in place on the returned list.
	 */
	public ArrayList<CostCenter> getAllCostCentersPerCustomer(long customerID) throws ServerArchipelException {
		ArrayList<CostCenter> res = pdCostCenter.getInfoCollection(customerID);
		Collections.reverse(res);
		return res;
	}

	public ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID) throws ServerArchipelException {
		return pdCostCenter.getAllCostCentersPerCustomerAndCostCenterGroup(customerID, costCenterGroupID);
	}

	public ArrayList<CostCenterGroup> getAllCostCenterGroupsPerCustomer(long customerID) throws ServerArchipelException {
		return pdCostCenterGroup.getInfoCollection(customerID);
	}

	/**
	 * Passes -1L as the third argument and reverses the result in place, like the one-argument
	 * overload.
	 */
	public ArrayList getAllCostCentersPerCustomer(long customerID, boolean additionalInfo) throws ServerArchipelException {
		ArrayList<CostCenter> res = pdCostCenter.getInfoCollection(customerID, additionalInfo, -1L);
		Collections.reverse(res);
		return res;
	}

	/**
	 * Passes -1L as the second argument together with the active-only flag.
	 */
	public ArrayList getAllContactPersonsPerCustomer(long customerID, boolean showActiveOnly) throws ServerArchipelException {
		return pdContactPerson.getInfoCollection(customerID, -1L, showActiveOnly);
	}

	public ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException {
		return pdContactPerson.getInvoiceContactPerson(customerID);
	}

	/**
	 * Defaults withoutRouteStops to false.
	 */
	public ArrayList getAllDeliveryPointsPerCustomer(long customerID, String activeYN) throws ServerArchipelException {
		return getAllDeliveryPointsPerCustomer(customerID, activeYN, false);
	}

	public ArrayList<DeliveryPoint> getAllDeliveryPointsPerCustomer(long customerID, String activeYN, boolean withoutRouteStops) throws ServerArchipelException {
		return pdDeliveryPoint.getInfoCollection(customerID, activeYN, withoutRouteStops);
	}

	public ArrayList<DeliveryPoint> getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		return pdDeliveryPoint.getCollectionForMainCustomerDeliveryPoints(customerId, sc);
	}

	/**
	 * The base delivery point is loaded first, and the main customer details are then added to the
	 * same object.
	 */
	public DeliveryPoint loadDeliveryPointInfoInclMainCustomer(long deliveryPointId) throws ServerArchipelException {
		DeliveryPoint ret = null;

		// Set additional infos ie mainCustomer ...
		ret = new DeliveryPoint(deliveryPointId);
		pdDeliveryPoint.load(ret);
		pdDeliveryPoint.loadMainCustomerInfo(ret);

		// ... and return the loaded delivery point
		return ret;
	}

	/**
	 * gets number of distribution points per customer including inactive ones.
	 */
	public int getNoDistrPointsPerCustomer(long customerID) throws ServerArchipelException {
		return pdDistributionPoint.getNoDistrPointsPerCustomer(customerID);
	}

	/**
	 * gets number of distribution points per customer either including or excluding inactive ones.
	 */
	public int getNoDistrPointsPerCustomer(long customerID, boolean isDistrPointActive) throws ServerArchipelException {
		return pdDistributionPoint.getNoDistrPointsPerCustomer(customerID, isDistrPointActive);
	}

	/**
	 * Defaults onlyActive to false, so inactive distribution points are included.
	 */
	public ArrayList getAllDistributionPointsPerCustomer(long customerID) throws ServerArchipelException {
		return getAllDistributionPointsPerCustomer(customerID, false);
	}

	/**
	 * Passes -999L in place of a delivery date.
	 */
	public ArrayList getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException {
		return customerService.getAllDistributionPointsPerCustomer(customerID, onlyActive, -999L);
	}

	public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive, long deliveryDate) throws ServerArchipelException {
		return customerService.getAllDistributionPointsPerCustomer(customerID, onlyActive, deliveryDate);
	}

	public ArrayList<DistributionPoint> getAllLinkDistributionPointsPerDepartment(long customerNumber, long departmentNumber) throws ServerArchipelException {
		return pdDistributionPoint.getAllLinkDistributionPointsForDepartment(customerNumber, departmentNumber);
	}

	/** Is used to load distribution points on a certain department */
	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive) throws ServerArchipelException {
		return getAllDistributionPointsPerDepartment(departmentID, onlyActive, true);
	}

	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadExtraInfo) throws ServerArchipelException {
		return getAllDistributionPointsPerDepartment(departmentID, onlyActive, loadExtraInfo, false);
	}

	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadExtraInfo, boolean fromSalesOrder) throws ServerArchipelException {
		return pdDistributionPoint.loadAll(departmentID, onlyActive, loadExtraInfo, fromSalesOrder);
	}

	/**
	 * Always loads extra info (the trailing true) for every department in the list.
	 */
	public ArrayList<DistributionPoint> getDistributionPointsForMultipleDepartments(ArrayList<Long> departmentIDs, boolean onlyActive) throws ServerArchipelException {
		return pdDistributionPoint.getDistributionPointsforMultipleDepartments(departmentIDs, onlyActive, true);
	}

}
