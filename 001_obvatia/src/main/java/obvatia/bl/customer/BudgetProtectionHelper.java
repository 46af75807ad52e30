package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.product.Product;

/**
 * Budget protection helper.
 */
@Service
public class BudgetProtectionHelper {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:926
	public void actionsBeforeStoreCustomer(Customer p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/product/ProductMgr.java:412
	public void actionsBeforeStoreProduct(Product p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:523
	public int calculateCustomerGarmentInsuranceForBudgetProtection(CustomerBudgetProtection p0) {
		return 0;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5093
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long p0, ContractComponentBgProtection p1) {
		return null;
	}
}
