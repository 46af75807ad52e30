package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.product.Product;

/**
 * Budget protection helper.
 */
@Service
public class BudgetProtectionHelper {

	public static final int GARMENT_INSURANCE_NONE = 0;
	public static final int GARMENT_INSURANCE_MAINTENANCE = 1;
	public static final int GARMENT_INSURANCE_FULL = 2;

	/** Before a customer with budget protection is stored, its garment insurance follows from the protection. */
	public void actionsBeforeStoreCustomer(Customer p0) {
		if (p0.getCustomerBudgetProtection() != null) {
			p0.setGarmentInsurance(calculateCustomerGarmentInsuranceForBudgetProtection(p0.getCustomerBudgetProtection()));
		}
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/product/ProductMgr.java:412
	public void actionsBeforeStoreProduct(Product p0) {
		
	}

	/** The garment insurance a customer gets from its budget protection: full when losses are covered, maintenance when only maintenance or repairs are. */
	public int calculateCustomerGarmentInsuranceForBudgetProtection(CustomerBudgetProtection p0) {
		if (p0 == null) {
			return GARMENT_INSURANCE_NONE;
		}
		if (p0.isGarmentLoss()) {
			return GARMENT_INSURANCE_FULL;
		}
		return p0.isGarmentMaintenance() || p0.isGarmentRepair() ? GARMENT_INSURANCE_MAINTENANCE : GARMENT_INSURANCE_NONE;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5093
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long p0, ContractComponentBgProtection p1) {
		return null;
	}
}
