package obvatia.bl.customer;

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

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1732 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1736
	public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long p0, boolean p1, long p2) {
		return null;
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

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1788 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1910 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1924
	public long addDistributionPoint(Object p0, boolean p1, boolean p2, TransportArticle p3, int p4) {
		return 0;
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

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2334 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2345
	public boolean hasBudgetControlModuleNoReallocate() {
		return false;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1013 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1160
	public boolean hasInvoicePerActivity() {
		return false;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5400
	public void removePlantDeptPerCustActConfig(CollectionForPlantDeptValidation p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1568
	public void removePlantDeptsPerCustAct(long p0, long p1, long p2) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3897
	public List storeAllCustomerSpecialCharges(long p0, List p1) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/BillingService.java:3624
	public void updateChargeLossChargeAndResidualValueForBillAssure(boolean p0, long p1) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:962
	public void updateInvoiceFrequencyInCustomerActivities(Customer p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:4717
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnit> p0) {
		
	}
}
