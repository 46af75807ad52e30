package obvatia.bl.customer;

import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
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
	private IPDCustomerActivities pdCustomerActivities;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;

	/** The distribution points of all (with p1 only the active) departments of the customer; p2 is the delivery date in milliseconds, -999 for any date. */
	public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long p0, boolean p1, long p2) {
		// Points are active or not by their flag only, so the delivery date does not narrow the list.
		ArrayList<DistributionPoint> result = new ArrayList<>();
		for (Department department : pdDepartment.getInfoCollection(p0, p1)) {
			result.addAll(pdDistributionPoint.loadAll(department.getID(), p1, false, false));
		}
		return result;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1444
	public boolean isCustomerDeliveredOnDate(long p0, long p1) {
		return false;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1496
	public long getCutOffDate(long p0, long p1, Boolean p2, InvoiceFrequency p3, boolean p4, boolean p5) {
		return 0;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5292
	public MUASettings getMUACustomerSetting(long p0, long p1) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5279
	public List<MUASettings> getMUASettingsForCustomer(long p0) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:4713
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(Date p0, Date p1, long p2, long p3, long p4, long p5, long p6, long p7, long p8, long p9, long p10) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5060
	public long getWOCustomerRelatedID(Customer p0, long p1, long p2, long p3) {
		return 0;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2526
	public static Wearer getWearerByEmail(String p0, long p1) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5050
	public ArrayList<WEBUser> getWebUsersAndUpdateConvertedPassword(SelectionCriteria p0) {
		return null;
	}

	/** Creates a distribution point with the shortage and over-delivery corrections and the linen reduction level of its customer, and the customer's default transport article. */
	public long addDistributionPoint(Object p0, boolean p1, boolean p2, TransportArticle p3, int p4) {
		DistributionPoint dip = (DistributionPoint) p0;
		dip.setCorrectShortages(p1);
		dip.setCorrectOverDeliveries(p2);
		dip.setLinenReduction(p4);
		long id = pdDistributionPoint.create(dip);
		dip.setID(id);
		if (p3 != null && p3.getID() > 0) {
			dip.setTransportArticle(p3);
			pdDistributionPoint.store(dip);
		}
		return id;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5160
	public void autoCreateCustChildObjects(Customer p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5135
	public void createMUASystemUser(long p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5306
	public void createOrStoreMUACustomerSetting(long p0, MUASettings p1) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/ProductListPerCustomerAdditional.java:469
	public void createPgpcAndCustomerActivities(Object p0, Customer p1) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5181
	public void enforceCustomerBillingComment(CustomerBillingComment p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5601
	public List<VariableServiceShortcutDetails> fillVSButtonInfo(List<VariableServiceShortcutDetails> p0) {
		return null;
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

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5400
	public void removePlantDeptPerCustActConfig(CollectionForPlantDeptValidation p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1568
	public void removePlantDeptsPerCustAct(long p0, long p1, long p2) {
		
	}

	/** Stores the special charges of the customer (new, changed and removed ones) and gives them back as stored. */
	public List storeAllCustomerSpecialCharges(long p0, List p1) {
		pdCustomerSpecialCharge.storeAll(p0, p1);
		return pdCustomerSpecialCharge.loadAll(p0, false);
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/BillingService.java:3624
	public void updateChargeLossChargeAndResidualValueForBillAssure(boolean p0, long p1) {
		
	}

	/** Gives all activities of the customer the customer's invoice frequency. */
	public void updateInvoiceFrequencyInCustomerActivities(Customer p0) {
		if (p0.getInvoiceFrequency() != null) {
			pdCustomerActivities.updateInvoiceFrequencyForCustomer(p0.getID(), p0.getInvoiceFrequency().getID());
		}
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:4717
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnit> p0) {
		
	}
}
