/*
 * Persistent weighing category for a customer, with an invoice method, a weight price, an active
 * date and a soil percentage.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;

/**
 * Weighing category per customer.
 */
public class WeighingCategoryPerCustomer extends PersistentObject {

	public WeighingCategoryPerCustomer() {
	}

	public WeighingCategoryPerCustomer(long id) {
		super(id);
	}

	/**
	 * A bare int with no range check; any value passed to the setter is kept.
	 */
	private int invoiceMethod;
	private WeighingCategory weighingCategory;
	/**
	 * dateActive and soilPercentage have getters but no setters here, so a new object built by
	 * these constructors reports null and 0.0 for them.
	 */
	private Date dateActive;
	private CustomerWeightPrice price;
	private double soilPercentage;

	public Date getDateActive() {
		return dateActive;
	}

	public int getInvoiceMethod() {
		return invoiceMethod;
	}

	public void setInvoiceMethod(int invoiceMethod) {
		this.invoiceMethod = invoiceMethod;
	}

	public CustomerWeightPrice getPrice() {
		return price;
	}

	public void setPrice(CustomerWeightPrice price) {
		this.price = price;
	}

	public double getSoilPercentage() {
		return soilPercentage;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
