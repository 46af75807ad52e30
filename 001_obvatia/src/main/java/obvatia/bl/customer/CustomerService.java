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

	/** The distribution points of all (with p1 only the active) departments of the customer; p2 is the delivery date in milliseconds, -999 for any date. */
	public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long p0, boolean p1, long p2) throws ServerArchipelException {
		// Points are active or not by their flag only, so the delivery date does not narrow the list.
		ArrayList<DistributionPoint> result = new ArrayList<>();
		for (Department department : pdDepartment.getInfoCollection(p0, p1)) {
			result.addAll(pdDistributionPoint.loadAll(department.getID(), p1, false, false));
		}
		return result;
	}

	/** Whether the customer p0 is delivered on the date p1 (milliseconds) by its delivery schemes. */
	public boolean isCustomerDeliveredOnDate(long p0, long p1) throws ServerArchipelException {
		java.sql.Date day = new java.sql.Date(p1);
		java.sql.Date next = Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(day, p0, -1, 0, false, false);
		return next != null && next.toLocalDate().equals(day.toLocalDate());
	}

	/**
	 * The cut-off date (milliseconds, 0 when there is none) of the activities of customer p0 invoiced by
	 * business unit p1; with invoicing per activity (p4) only those of invoice frequency p3 count. With p5
	 * the earliest date, else the first found. Separate invoicing (p2) is not kept per activity.
	 */
	public long getCutOffDate(long p0, long p1, Boolean p2, InvoiceFrequency p3, boolean p4, boolean p5) throws ServerArchipelException {
		long result = 0;
		for (Object o : pdCustomerActivities.getAllActivitiesInvoicedByBU(p0, p1)) {
			CustomerActivities ca = (CustomerActivities) o;
			if (ca.getCutOffDate() == null || (p4 && p3 != null && (ca.getInvoiceFrequency() == null || ca.getInvoiceFrequency().getID() != p3.getID()))) {
				continue;
			}
			if (!p5) {
				return ca.getCutOffDate().getTime();
			}
			if (result == 0 || ca.getCutOffDate().getTime() < result) {
				result = ca.getCutOffDate().getTime();
			}
		}
		return result;
	}

	/** The wearer web application setting p1 of customer p0; null when the customer has no such setting. */
	public MUASettings getMUACustomerSetting(long p0, long p1) throws ServerArchipelException {
		List<MUASettings> settings = pdMUACustomerSettings.getMuaCustomerSettings(p0, p1);
		return settings.isEmpty() ? null : settings.get(0);
	}

	/** The wearer web application settings of customer p0, by name. */
	public List<MUASettings> getMUASettingsForCustomer(long p0) throws ServerArchipelException {
		return pdMUACustomerSettings.getMuaCustomerSettings(p0, -1);
	}

	/**
	 * The target usages of department p2, budget unit p3, product p6, size p7 and finishing method p8
	 * (-1: any). The target usages have no validity dates (p0, p1) nor descriptions per language (p4, p5)
	 * to narrow them by; p9 and customer p10 are reached through the budget unit.
	 */
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(Date p0, Date p1, long p2, long p3, long p4, long p5, long p6, long p7, long p8, long p9, long p10) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		String[] fields = {"department", "budgetUnit", "product", "sizeDefinition", "finishingMethod"};
		long[] ids = {p2, p3, p6, p7, p8};
		for (int i = 0; i < fields.length; i++) {
			if (ids[i] > 0) {
				sc.addCondition(fields[i], SelectionCriteria.EQUAL, ids[i], 9);
			}
		}
		return pdTargetUsagePerBudgetUnit.getCollection(sc);
	}

	/**
	 * The customer whose own (customer-related) stock a work order of customer p0 for product p1, size
	 * p2 and finishing method p3 takes: the customer when its product list marks that product customer
	 * related, else -1 (laundry stock).
	 */
	public long getWOCustomerRelatedID(Customer p0, long p1, long p2, long p3) throws ServerArchipelException {
		return MappedPD.queryIDs("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?"
				+ " and NVL(SIZEDEFINITION_ID, ?) = ? and NVL(FINISHINGMETHOD_ID, ?) = ? and CUSTOMERRELATED = 'Y'",
				p0.getID(), p1, p2, p2, p3, p3).isEmpty() ? -1 : p0.getID();
	}

	/** The wearer other than the given one that has the e-mail address (case ignored); null when there is none. */
	public static Wearer getWearerByEmail(String p0, long p1) throws ServerArchipelException {
		ArrayList<Long> ids = MappedPD.queryIDs("select WEARER_ID from WEARER where upper(EMAIL) = upper(?) and WEARER_ID <> ?", p0, p1);
		if (ids.isEmpty()) {
			return null;
		}
		Wearer wearer = new Wearer(ids.get(0));
		Main.getBean(IPDWearer.class).loadInfo(wearer);
		return wearer;
	}

	/** The web users matching the criteria, their passwords converted to the stored (hashed) form where they were not yet. */
	public ArrayList<WEBUser> getWebUsersAndUpdateConvertedPassword(SelectionCriteria p0) throws ServerArchipelException {
		return pdWEBUser.getWebUsersConvertingPasswords(p0);
	}

	/**
	 * Creates a distribution point and its standard delivery (sequence 1, one of the customer's default
	 * transport article p3) with the shortage (p1) and over-delivery (p2) corrections and the linen
	 * reduction level (p4) of its customer, as a new customer's first distribution point gets.
	 */
	public long addDistributionPoint(Object p0, boolean p1, boolean p2, TransportArticle p3, int p4) throws ServerArchipelException {
		DistributionPoint dip = (DistributionPoint) p0;
		long id = pdDistributionPoint.create(dip);
		dip.setID(id);
		StandardDelivery sd = new StandardDelivery();
		sd.setDistributionPoint(dip);
		sd.setTransportArticle(p3);
		sd.setSequenceNumber((byte) 1);
		sd.setNumberOfTransportArticles((byte) 1);
		sd.setCorrectShortages(p1);
		sd.setCorrectOverDeliveries(p2);
		sd.setLinenReduction(p4);
		pdStandardDelivery.create(sd);
		return id;
	}

	/** Creates the objects a customer new from the ERP needs to be delivered: a cost center, a department, a delivery point and a distribution point. */
	public void autoCreateCustChildObjects(Customer p0) throws ServerArchipelException {
		// One cost center, department, delivery point and distribution point, all named after the
		// customer, so that a customer created from the ERP can be delivered and invoiced at once.
		CostCenter costCenter = new CostCenter();
		costCenter.setCustomer(p0);
		costCenter.setCode(String.valueOf(p0.getNumber()));
		costCenter.setDescription(p0.getName());
		costCenter.setInvoiceAddress(p0.getVisitAddress());
		costCenter.setID(pdCostCenter.create(costCenter));

		Department department = new Department();
		department.setCustomer(p0);
		department.setNumber(1);
		department.setDescription(p0.getName());
		department.setActive(true);
		department.setCostCenter(costCenter);
		department.setID(pdDepartment.create(department));

		DeliveryPoint deliveryPoint = new DeliveryPoint();
		deliveryPoint.setCustomer(p0);
		deliveryPoint.setCode(String.valueOf(p0.getNumber()));
		deliveryPoint.setDescription(p0.getName());
		deliveryPoint.setDeliveryAddress(p0.getVisitAddress());
		deliveryPoint.setID(pdDeliveryPoint.create(deliveryPoint));

		DistributionPoint distributionPoint = new DistributionPoint();
		distributionPoint.setDepartment(department);
		distributionPoint.setDeliveryPoint(deliveryPoint);
		distributionPoint.setCostCenter(costCenter);
		distributionPoint.setDistributionPointNumber(1);
		distributionPoint.setDescription(p0.getName());
		distributionPoint.setActive(true);
		addDistributionPoint(distributionPoint, p0.isCorrectShortages(), p0.isCorrectOverDeliveries(), null, 0);
	}

	/**
	 * Gives customer p0 the web user that MyUniformAssistant logs in with for it (login name
	 * MUA&lt;customer number&gt;, active, a random password no person knows), linked to the customer;
	 * nothing when the customer has it already.
	 */
	public void createMUASystemUser(long p0) throws ServerArchipelException {
		String login = "MUA" + obvatia.dal.garment.MappedPD.queryLong("select CUSTOMERNUMBER from CUSTOMER where CUSTOMER_ID = ?", p0);
		if (obvatia.dal.garment.MappedPD.queryLong("select count(*) from WEBUSER W join WEBUSERCUSTOMER C on C.WEBUSER_ID = W.WEBUSER_ID"
				+ " where C.CUSTOMER_ID = ? and W.LOGINNAME = ?", p0, login) > 0) {
			return;
		}
		long sysUserID = getSession() == null || getSession().getSysUserProfile() == null ? 0 : getSession().getSysUserProfile().getID();
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		long id = obvatia.dal.garment.MappedPD.queryLong("select WEBUSER_SEQ.nextval from dual");
		obvatia.dal.garment.MappedPD.execute("insert into WEBUSER (WEBUSER_ID, ACTIVE, LOGINNAME, NAME, PASSWORD, SHA, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, 'Y', ?, ?, ?, 0, ?, ?)", id, login, "MyUniformAssistant " + login, java.util.UUID.randomUUID().toString(), sysUserID, now);
		obvatia.dal.garment.MappedPD.execute("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, CUSTOMER_ID, WEBUSER_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (WEBUSERCUSTOMER_SEQ.nextval, ?, ?, ?, ?)", p0, id, sysUserID, now);
	}

	/** Stores the wearer web application setting p1 of customer p0, creating it when it is new. */
	public void createOrStoreMUACustomerSetting(long p0, MUASettings p1) throws ServerArchipelException {
		pdMUACustomerSettings.createOrStoreMuaCustomerSetting(p0, p1);
	}

	/**
	 * Gives customer p1 the product group of product p0 (a Product) when it has not got it yet,
	 * and the customer activities it still lacks, the group's activity by default.
	 */
	public void createPgpcAndCustomerActivities(Object p0, Customer p1) throws ServerArchipelException {
		ProductGroup group = ((Product) p0).getProductGroup();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", SelectionCriteria.EQUAL, p1.getID(), 9);
		sc.addCondition("productGroup", SelectionCriteria.EQUAL, group.getID(), 9);
		if (pdProductGroupPerCustomer.getCollection(sc).isEmpty()) {
			ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
			pgpc.setCustomer(p1);
			pgpc.setProductGroup(group);
			pdProductGroupPerCustomer.create(pgpc);
		}
		pdCustomerActivities.addNotDefinedCustActiv(p1.getID(), -1, group.getActivity() == null ? -1 : group.getActivity().getID());
	}

	/** Stores the billing comment, creating it when it has no id yet. */
	public void enforceCustomerBillingComment(CustomerBillingComment p0) throws ServerArchipelException {
		if (p0.getID() > 0) {
			pdCustomerBillingComment.store(p0);
		} else {
			pdCustomerBillingComment.create(p0);
		}
	}

	/**
	 * The variable service shortcut buttons with their details; the details hold nothing the schema
	 * keeps, so the buttons come back as given.
	 */
	public List<VariableServiceShortcutDetails> fillVSButtonInfo(List<VariableServiceShortcutDetails> p0) {
		return p0;
	}

	/** Whether the licence has budget control without reallocation of budgets. */
	public boolean hasBudgetControlModuleNoReallocate() {
		return AppServer.getInstance().hasModule(ABSModules.BUDGETCONTROL)
				&& !AppServer.getInstance().hasModule(ABSModules.BUDGETCONTROLREALLOCATE);
	}

	/** Whether the licence has invoicing per customer activity. */
	public boolean hasInvoicePerActivity() {
		return AppServer.getInstance().hasModule(ABSModules.INVOICEPERACTIVITY);
	}

	/** Removes the plant department set for the customer's activity (p0 names customer, activity and plant department). */
	public void removePlantDeptPerCustActConfig(CollectionForPlantDeptValidation p0) throws ServerArchipelException {
		for (String table : new String[] {"PLANTDEPTPERCUSTACT", "PLANTDEPTPERCUSTACTDEPT"}) {
			MappedPD.execute("delete from " + table + " where CUSTOMER_ID = ? and ACTIVITY_ID = ? and PLANTDEPARTMENT_ID = ?", p0.getCustomerID(),
					p0.getActivityID(), p0.getPlantDepartmentID());
		}
	}

	/**
	 * Removes the plant departments set for the activity p1 of customer p0 (as the activity itself is
	 * removed), those of its departments included; with an internal processing business unit p2 only
	 * those set for that unit (or for none).
	 */
	public void removePlantDeptsPerCustAct(long p0, long p1, long p2) throws ServerArchipelException {
		for (String table : new String[] {"PLANTDEPTPERCUSTACT", "PLANTDEPTPERCUSTACTDEPT"}) {
			MappedPD.execute("delete from " + table + " where CUSTOMER_ID = ? and ACTIVITY_ID = ? and (INTERNALPROCESSINGBU_ID = ? or ? <= 0"
					+ " or INTERNALPROCESSINGBU_ID is null)", p0, p1, p2, p2);
		}
	}

	/** Stores the special charges of the customer (new, changed and removed ones) and gives them back as stored. */
	public List storeAllCustomerSpecialCharges(long p0, List p1) throws ServerArchipelException {
		pdCustomerSpecialCharge.storeAll(p0, p1);
		return pdCustomerSpecialCharge.loadAll(p0, false);
	}

	/** Sets whether customer p1 is charged loss charges and residual values (bill assure) to p0. */
	public void updateChargeLossChargeAndResidualValueForBillAssure(boolean p0, long p1) throws ServerArchipelException {
		pdCustomer.updateChargeLossChargeAndResidualValueForBillAssure(p0, p1);
	}

	/** Gives all activities of the customer the customer's invoice frequency. */
	public void updateInvoiceFrequencyInCustomerActivities(Customer p0) throws ServerArchipelException {
		if (p0.getInvoiceFrequency() != null) {
			pdCustomerActivities.updateInvoiceFrequencyForCustomer(p0.getID(), p0.getInvoiceFrequency().getID());
		}
	}

	/** Stores the target usages, creating those without an id yet. */
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnit> p0) throws ServerArchipelException {
		for (TargetUsagePerBudgetUnit targetUsage : p0) {
			if (targetUsage.getID() > 0) {
				pdTargetUsagePerBudgetUnit.store(targetUsage);
			} else {
				pdTargetUsagePerBudgetUnit.create(targetUsage);
			}
		}
	}
}
