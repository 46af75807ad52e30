package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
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
	public void actionsBeforeStoreCustomer(Customer customer) {
		if (customer.getCustomerBudgetProtection() != null) {
			customer.setGarmentInsurance(calculateCustomerGarmentInsuranceForBudgetProtection(customer.getCustomerBudgetProtection()));
		}
	}

	/**
	 * Before a rental product (type of merchandise 1) is stored with the budget protection module:
	 * a product holds no budget protection data of its own (the protection is kept per customer
	 * product line, PLPCBUDGETPROTECTION), so there is nothing to prepare on the product.
	 */
	public void actionsBeforeStoreProduct(Product product) {
		// nothing on the product to derive: see the javadoc
	}

	/** The garment insurance a customer gets from its budget protection: full when losses are covered, maintenance when only maintenance or repairs are. */
	public int calculateCustomerGarmentInsuranceForBudgetProtection(CustomerBudgetProtection customerBudgetProtection) {
		if (customerBudgetProtection == null) {
			return GARMENT_INSURANCE_NONE;
		}
		if (customerBudgetProtection.isGarmentLoss()) {
			return GARMENT_INSURANCE_FULL;
		}
		return customerBudgetProtection.isGarmentMaintenance() || customerBudgetProtection.isGarmentRepair() ? GARMENT_INSURANCE_MAINTENANCE : GARMENT_INSURANCE_NONE;
	}

	/**
	 * Makes sure the customer of customerID has its budget protection (CUSTOMERBUDGETPROTECTION, one row per
	 * customer): a customer without one gets one with no cover; the protection is returned as
	 * stored. The contract component carries no cover data of its own.
	 */
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long customerID, ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException {
		String select = "select GARMENTEMBLEM, GARMENTLOSS, GARMENTMAINTENANCE, GARMENTREPAIR, GARMENTSETUP, MBYOPPERCENTAGE, MATERIALLOSSPERCENTAGE,"
				+ " MATERIALMAINTENANCEPERCENTAGE from CUSTOMERBUDGETPROTECTION where CUSTOMER_ID = ?";
		java.util.List<Object[]> rows = SqlRows.rows(select, customerID);
		if (rows.isEmpty()) {
			MappedPD.execute("insert into CUSTOMERBUDGETPROTECTION (CUSTOMERBUDGETPROTECTION_ID, CUSTOMER_ID, GARMENTEMBLEM, GARMENTLOSS, GARMENTMAINTENANCE,"
					+ " GARMENTREPAIR, GARMENTSETUP, TIMESTAMP) values (?, ?, 'N', 'N', 'N', 'N', 'N', ?)", customerID, customerID, new java.sql.Timestamp(System.currentTimeMillis()));
			rows = SqlRows.rows(select, customerID);
		}
		Object[] r = rows.get(0);
		CustomerBudgetProtection protection = new CustomerBudgetProtection();
		protection.setID(customerID);
		protection.setCover(SqlRows.yes(r[0]), SqlRows.yes(r[1]), SqlRows.yes(r[2]), SqlRows.yes(r[3]), SqlRows.yes(r[4]), number(r[5]), number(r[6]), number(r[7]));
		return protection;
	}

	private static double number(Object o) {
		return o == null ? 0 : ((Number) o).doubleValue();
	}
}
