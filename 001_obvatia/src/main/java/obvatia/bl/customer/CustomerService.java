package obvatia.bl.customer;

import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.bl.Main;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDTargetUsagePerBudgetUnit;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.AppServer;
import obvatia.bl.ABSModules;
import org.springframework.stereotype.Service;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.mua.MUASettings;
import obvatia.dto.multiread.VariableServiceShortcutDetails;
import obvatia.dto.plant.CollectionForPlantDeptValidation;
import obvatia.util.SelectionCriteria;

/**
 * Customer service.
 */
@Service
public class CustomerService extends GenericService {

	private IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private IPDWEBUser pdWEBUser;
	private IPDCostCenter pdCostCenter;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDCustomer pdCustomer;
	private IPDCustomerBillingComment pdCustomerBillingComment;
	private IPDTargetUsagePerBudgetUnit pdTargetUsagePerBudgetUnit;
	private IPDProductGroupPerCustomer pdProductGroupPerCustomer;
	private obvatia.dal.garment.mua.IPDMUACustomerSettings pdMUACustomerSettings;

	/** The distribution points of all (with onlyActive only the active) departments of the customer; deliveryDate is the delivery date in milliseconds, -999 for any date. */
	public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive, long deliveryDate) throws ServerArchipelException {
		// Points are active or not by their flag only, so the delivery date does not narrow the list.
		ArrayList<DistributionPoint> result = new ArrayList<>();
		// With onlyActive, inactive departments are skipped and their points with them; the same
		// flag also filters the points of each department.
		for (Department department : pdDepartment.getInfoCollection(customerID, onlyActive)) {
			result.addAll(pdDistributionPoint.loadAll(department.getID(), onlyActive, false, false));
		}
		return result;
	}

	/** Whether the customer is delivered on the date dateMillis (milliseconds) by its delivery schemes. */
	public boolean isCustomerDeliveredOnDate(long customerID, long dateMillis) throws ServerArchipelException {
		java.sql.Date day = new java.sql.Date(dateMillis);
		// The next delivery date taken from day must fall on day itself; a null answer counts as
		// not delivered.
		java.sql.Date next = Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(day, customerID, -1, 0, false, false);
		// Compared as local dates, so the time of day within dateMillis does not matter.
		return next != null && next.toLocalDate().equals(day.toLocalDate());
	}

	/**
	 * The cut-off date (milliseconds, 0 when there is none) of the activities of the customer invoiced
	 * by the business unit; with invoicing per activity only those of the invoice frequency count. With
	 * orderByCutOffDate the earliest date, else the first found. Separate invoicing is not kept per activity.
	 */
	public long getCutOffDate(long customerID, long invBusinessUnitID, Boolean separateInvoice, InvoiceFrequency frequency, boolean hasInvoicePerActivity, boolean orderByCutOffDate) throws ServerArchipelException {
		long result = 0;
		for (Object o : pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invBusinessUnitID)) {
			CustomerActivities ca = (CustomerActivities) o;
			// Activities without a cut-off date never count. With invoicing per activity and a
			// given frequency, activities of another frequency or of none are skipped; a null
			// frequency lets every activity through.
			if (ca.getCutOffDate() == null || (hasInvoicePerActivity && frequency != null && (ca.getInvoiceFrequency() == null || ca.getInvoiceFrequency().getID() != frequency.getID()))) {
				continue;
			}
			if (!orderByCutOffDate) {
				// Without ordering, the first usable activity in the order the data layer returns
				// wins.
				return ca.getCutOffDate().getTime();
			}
			// Keeps the earliest: cut-off dates of 2000 and 1500 ms give 1500.
			if (result == 0 || ca.getCutOffDate().getTime() < result) {
				result = ca.getCutOffDate().getTime();
			}
		}
		return result;
	}

	/** The wearer web application setting of the customer; null when the customer has no such setting. */
	public MUASettings getMUACustomerSetting(long customerID, long muaSettingID) throws ServerArchipelException {
		List<MUASettings> settings = pdMUACustomerSettings.getMuaCustomerSettings(customerID, muaSettingID);
		// When several settings match, only the first is returned.
		return settings.isEmpty() ? null : settings.get(0);
	}

	/** The wearer web application settings of the customer, by name. */
	public List<MUASettings> getMUASettingsForCustomer(long customerID) throws ServerArchipelException {
		return pdMUACustomerSettings.getMuaCustomerSettings(customerID, -1);
	}

	/**
	 * The target usages of the department, budget unit, product, size and finishing method (-1: any).
	 * The target usages have no validity dates (startDate, validAtDate) nor descriptions per language
	 * (webUserLanguageId, plantLanguageId) to narrow them by; p9 and the customer are reached through
	 * the budget unit.
	 */
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(Date startDate, Date validAtDate, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID, long p9, long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// fields and ids are parallel arrays, so keep both in the same order when adding a filter.
		String[] fields = {"department", "budgetUnit", "product", "sizeDefinition", "finishingMethod"};
		long[] ids = {departmentID, budgetUnitID, productID, sizeDefID, finishingMethodID};
		for (int i = 0; i < fields.length; i++) {
			// An id of 0 or below, such as -1, adds no condition and so matches anything; with all
			// ids unset every target usage comes back.
			if (ids[i] > 0) {
				sc.addCondition(fields[i], SelectionCriteria.EQUAL, ids[i], 9);
			}
		}
		return pdTargetUsagePerBudgetUnit.getCollection(sc);
	}

	/**
	 * The customer whose own (customer-related) stock a work order of the customer for the product, size
	 * and finishing method takes: the customer when its product list marks that product customer
	 * related, else -1 (laundry stock).
	 */
	public long getWOCustomerRelatedID(Customer customer, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// NVL turns a missing size or finishing method on the list row into the requested one, so
		// a row without a size matches any sizeDefinitionID.
		return MappedPD.queryIDs("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?"
				+ " and NVL(SIZEDEFINITION_ID, ?) = ? and NVL(FINISHINGMETHOD_ID, ?) = ? and CUSTOMERRELATED = 'Y'",
				customer.getID(), productID, sizeDefinitionID, sizeDefinitionID, finishingMethodID, finishingMethodID).isEmpty() ? -1 : customer.getID();
	}

	/** The wearer other than the given one that has the e-mail address (case ignored); null when there is none. */
	public static Wearer getWearerByEmail(String email, long wearerID) throws ServerArchipelException {
		// Upper-casing both sides makes the match ignore case. Excluding wearerID means a wearer
		// is never found for its own address. A null email matches no row, because upper(null)
		// compares as unknown.
		ArrayList<Long> ids = MappedPD.queryIDs("select WEARER_ID from WEARER where upper(EMAIL) = upper(?) and WEARER_ID <> ?", email, wearerID);
		if (ids.isEmpty()) {
			return null;
		}
		Wearer wearer = new Wearer(ids.get(0));
		// loadInfo fills the wearer's data before it is handed out.
		Main.getBean(IPDWearer.class).loadInfo(wearer);
		return wearer;
	}

	/** The web users matching the criteria, their passwords converted to the stored (hashed) form where they were not yet. */
	public ArrayList<WEBUser> getWebUsersAndUpdateConvertedPassword(SelectionCriteria sc) throws ServerArchipelException {
		return pdWEBUser.getWebUsersConvertingPasswords(sc);
	}

	/**
	 * Creates a distribution point and its standard delivery (sequence 1, one of the customer's default
	 * transport article) with the shortage and over-delivery corrections and the linen reduction
	 * level of its customer, as a new customer's first distribution point gets.
	 */
	public long addDistributionPoint(Object distributionPoint, boolean correctShortages, boolean correctOverDeliveries, TransportArticle defaultTransportArticle, int linenReduction) throws ServerArchipelException {
		DistributionPoint dip = (DistributionPoint) distributionPoint;
		// The new id must be set on dip before the standard delivery refers to it.
		long id = pdDistributionPoint.create(dip);
		dip.setID(id);
		StandardDelivery sd = new StandardDelivery();
		sd.setDistributionPoint(dip);
		sd.setTransportArticle(defaultTransportArticle);
		// A new point starts with one delivery line, sequence 1, of one transport article.
		sd.setSequenceNumber((byte) 1);
		sd.setNumberOfTransportArticles((byte) 1);
		sd.setCorrectShortages(correctShortages);
		sd.setCorrectOverDeliveries(correctOverDeliveries);
		sd.setLinenReduction(linenReduction);
		pdStandardDelivery.create(sd);
		return id;
	}

	/** Creates the objects a customer new from the ERP needs to be delivered: a cost center, a department, a delivery point and a distribution point. */
	public void autoCreateCustChildObjects(Customer customer) throws ServerArchipelException {
		// One cost center, department, delivery point and distribution point, all named after the
		// customer, so that a customer created from the ERP can be delivered and invoiced at once.
		CostCenter costCenter = new CostCenter();
		costCenter.setCustomer(customer);
		// The code is the customer number as text: number 1234 gives code "1234".
		costCenter.setCode(String.valueOf(customer.getNumber()));
		costCenter.setDescription(customer.getName());
		costCenter.setInvoiceAddress(customer.getVisitAddress());
		// Each id is set back on its object before the next object refers to it; the department
		// and the distribution point both need the stored cost center.
		costCenter.setID(pdCostCenter.create(costCenter));

		Department department = new Department();
		department.setCustomer(customer);
		// Department number 1 and distribution point number 1, as they are the customer's first.
		department.setNumber(1);
		department.setDescription(customer.getName());
		department.setActive(true);
		department.setCostCenter(costCenter);
		department.setID(pdDepartment.create(department));

		DeliveryPoint deliveryPoint = new DeliveryPoint();
		deliveryPoint.setCustomer(customer);
		deliveryPoint.setCode(String.valueOf(customer.getNumber()));
		deliveryPoint.setDescription(customer.getName());
		deliveryPoint.setDeliveryAddress(customer.getVisitAddress());
		deliveryPoint.setID(pdDeliveryPoint.create(deliveryPoint));

		DistributionPoint distributionPoint = new DistributionPoint();
		distributionPoint.setDepartment(department);
		distributionPoint.setDeliveryPoint(deliveryPoint);
		distributionPoint.setCostCenter(costCenter);
		distributionPoint.setDistributionPointNumber(1);
		distributionPoint.setDescription(customer.getName());
		distributionPoint.setActive(true);
		// Passes null as the transport article and 0 as the linen reduction, so this point's
		// standard delivery has no transport article.
		addDistributionPoint(distributionPoint, customer.isCorrectShortages(), customer.isCorrectOverDeliveries(), null, 0);
	}

	/**
	 * Gives the customer the web user that MyUniformAssistant logs in with for it (login name
	 * MUA&lt;customer number&gt;, active, a random password no person knows), linked to the customer;
	 * nothing when the customer has it already.
	 */
	public void createMUASystemUser(long customerID) throws ServerArchipelException {
		// Customer number 1234 gives login MUA1234.
		String login = "MUA" + obvatia.dal.garment.MappedPD.queryLong("select CUSTOMERNUMBER from CUSTOMER where CUSTOMER_ID = ?", customerID);
		// Checks both the login name and the link to the customer, so calling this twice still
		// leaves one user.
		if (obvatia.dal.garment.MappedPD.queryLong("select count(*) from WEBUSER W join WEBUSERCUSTOMER C on C.WEBUSER_ID = W.WEBUSER_ID"
				+ " where C.CUSTOMER_ID = ? and W.LOGINNAME = ?", customerID, login) > 0) {
			return;
		}
		// Without a session or a profile, the rows are stamped with system user 0.
		long sysUserID = getSession() == null || getSession().getSysUserProfile() == null ? 0 : getSession().getSysUserProfile().getID();
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		// The id is drawn from the sequence first, because the link row below needs it.
		long id = obvatia.dal.garment.MappedPD.queryLong("select WEBUSER_SEQ.nextval from dual");
		// The password is a random UUID that is never shown or returned.
		obvatia.dal.garment.MappedPD.execute("insert into WEBUSER (WEBUSER_ID, ACTIVE, LOGINNAME, NAME, PASSWORD, SHA, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, 'Y', ?, ?, ?, 0, ?, ?)", id, login, "MyUniformAssistant " + login, java.util.UUID.randomUUID().toString(), sysUserID, now);
		// Links the new user to the customer; without this row the check above would miss the
		// user, and a second call would create another one.
		obvatia.dal.garment.MappedPD.execute("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, CUSTOMER_ID, WEBUSER_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (WEBUSERCUSTOMER_SEQ.nextval, ?, ?, ?, ?)", customerID, id, sysUserID, now);
	}

	/** Stores the wearer web application setting of the customer, creating it when it is new. */
	public void createOrStoreMUACustomerSetting(long customerID, MUASettings muaSetting) throws ServerArchipelException {
		pdMUACustomerSettings.createOrStoreMuaCustomerSetting(customerID, muaSetting);
	}

	/**
	 * Gives the customer the product group of the product (a Product) when it has not got it yet,
	 * and the customer activities it still lacks, the group's activity by default.
	 */
	public void createPgpcAndCustomerActivities(Object product, Customer customer) throws ServerArchipelException {
		// Precondition: product is a Product with a product group.
		ProductGroup group = ((Product) product).getProductGroup();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", SelectionCriteria.EQUAL, customer.getID(), 9);
		sc.addCondition("productGroup", SelectionCriteria.EQUAL, group.getID(), 9);
		// The link is created only when none exists for this customer and group, so repeated calls
		// add no duplicate.
		if (pdProductGroupPerCustomer.getCollection(sc).isEmpty()) {
			ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
			pgpc.setCustomer(customer);
			pgpc.setProductGroup(group);
			pdProductGroupPerCustomer.create(pgpc);
		}
		// Runs even when the group was already linked, so activities missing since then are still
		// added; a group without an activity passes -1.
		pdCustomerActivities.addNotDefinedCustActiv(customer.getID(), -1, group.getActivity() == null ? -1 : group.getActivity().getID());
	}

	/** Stores the billing comment, creating it when it has no id yet. */
	public void enforceCustomerBillingComment(CustomerBillingComment customerBillingComment) throws ServerArchipelException {
		// An id of 0 or below means the comment is not stored yet.
		if (customerBillingComment.getID() > 0) {
			pdCustomerBillingComment.store(customerBillingComment);
		} else {
			pdCustomerBillingComment.create(customerBillingComment);
		}
	}

	/**
	 * The variable service shortcut buttons with their details; the details hold nothing the schema
	 * keeps, so the buttons come back as given.
	 */
	public List<VariableServiceShortcutDetails> fillVSButtonInfo(List<VariableServiceShortcutDetails> shortcutDetails) {
		return shortcutDetails;
	}

	/** Whether the licence has budget control without reallocation of budgets. */
	public boolean hasBudgetControlModuleNoReallocate() {
		// Budget control counts as having no reallocation only when the reallocate module is
		// absent.
		return AppServer.getInstance().hasModule(ABSModules.BUDGETCONTROL)
				&& !AppServer.getInstance().hasModule(ABSModules.BUDGETCONTROLREALLOCATE);
	}

	/** Whether the licence has invoicing per customer activity. */
	public boolean hasInvoicePerActivity() {
		return AppServer.getInstance().hasModule(ABSModules.INVOICEPERACTIVITY);
	}

	/** Removes the plant department set for the customer's activity (validationIDs names customer, activity and plant department). */
	public void removePlantDeptPerCustActConfig(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException {
		for (String table : new String[] {"PLANTDEPTPERCUSTACT", "PLANTDEPTPERCUSTACTDEPT"}) {
			// Both tables are cleared with the same three ids: the customer level and its
			// departments.
			MappedPD.execute("delete from " + table + " where CUSTOMER_ID = ? and ACTIVITY_ID = ? and PLANTDEPARTMENT_ID = ?", validationIDs.getCustomerID(),
					validationIDs.getActivityID(), validationIDs.getPlantDepartmentID());
		}
	}

	/**
	 * Removes the plant departments set for the activity of the customer (as the activity itself is
	 * removed), those of its departments included; with an internal processing business unit only
	 * those set for that unit (or for none).
	 */
	public void removePlantDeptsPerCustAct(long customerID, long activityID, long processingBuID) throws ServerArchipelException {
		for (String table : new String[] {"PLANTDEPTPERCUSTACT", "PLANTDEPTPERCUSTACTDEPT"}) {
			// A processing unit id of 0 or below removes the rows of every unit, and rows without
			// a unit are always removed. With 7, rows of unit 7 and of no unit go, while rows of
			// unit 8 stay.
			MappedPD.execute("delete from " + table + " where CUSTOMER_ID = ? and ACTIVITY_ID = ? and (INTERNALPROCESSINGBU_ID = ? or ? <= 0"
					+ " or INTERNALPROCESSINGBU_ID is null)", customerID, activityID, processingBuID, processingBuID);
		}
	}

	/** Stores the special charges of the customer (new, changed and removed ones) and gives them back as stored. */
	public List storeAllCustomerSpecialCharges(long customerID, List specialCharges) throws ServerArchipelException {
		// Reloads after storing, so the caller gets the rows as stored rather than the list passed
		// in.
		pdCustomerSpecialCharge.storeAll(customerID, specialCharges);
		return pdCustomerSpecialCharge.loadAll(customerID, false);
	}

	/** Sets whether the customer is charged loss charges and residual values (bill assure) to chargeLostGarment. */
	public void updateChargeLossChargeAndResidualValueForBillAssure(boolean chargeLostGarment, long customerID) throws ServerArchipelException {
		pdCustomer.updateChargeLossChargeAndResidualValueForBillAssure(chargeLostGarment, customerID);
	}

	/** Gives all activities of the customer the customer's invoice frequency. */
	public void updateInvoiceFrequencyInCustomerActivities(Customer customer) throws ServerArchipelException {
		// A customer without an invoice frequency leaves its activities as they are.
		if (customer.getInvoiceFrequency() != null) {
			pdCustomerActivities.updateInvoiceFrequencyForCustomer(customer.getID(), customer.getInvoiceFrequency().getID());
		}
	}

	/** Stores the target usages, creating those without an id yet. */
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnit> targetUsages) throws ServerArchipelException {
		for (TargetUsagePerBudgetUnit targetUsage : targetUsages) {
			// An id of 0 or below means new; each item is stored or created on its own, in list
			// order.
			if (targetUsage.getID() > 0) {
				pdTargetUsagePerBudgetUnit.store(targetUsage);
			} else {
				pdTargetUsagePerBudgetUnit.create(targetUsage);
			}
		}
	}
}
