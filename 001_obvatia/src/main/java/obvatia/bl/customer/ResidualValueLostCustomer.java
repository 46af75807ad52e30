/*
 * Links a unique item to a customer with a price and a residual value percentage. The fields are
 * set one by one, and only the item can be read back through this class.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItem;

/**
 * Residual value lost customer.
 */
public class ResidualValueLostCustomer extends PersistentObject {

	private Customer customer;
	private double price;
	private double residualValuePercentage;
	private UniqueItem uniqueItem;

	public ResidualValueLostCustomer() {
	}

	/**
	 * Passes the id to PersistentObject.
	 */
	public ResidualValueLostCustomer(long id) {
		super(id);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setResidualValuePercentage(double residualValuePercentage) {
		this.residualValuePercentage = residualValuePercentage;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}
}
