/*
 * A target usage entry for a customer budget unit with a department, product, size definition and
 * finishing method. Only getters are declared here, so a new object starts with all five
 * references null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Target usage per budget unit.
 */
public class TargetUsagePerBudgetUnit extends PersistentObject {

	public TargetUsagePerBudgetUnit() {
	}

	/**
	 * Passes the id to PersistentObject.
	 */
	public TargetUsagePerBudgetUnit(long id) {
		super(id);
	}

	private CustomerBudgetUnit budgetUnit;
	private Department department;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public CustomerBudgetUnit getBudgetUnit() {
		return budgetUnit;
	}

	public Department getDepartment() {
		return department;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
