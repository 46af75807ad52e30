package obvatia.bl.billing.bm6;

import obvatia.bl.customer.Day;
import obvatia.bl.product.Product;

/**
 * Business object ProductBM6DelDays.
 */
public class ProductBM6DelDays extends BasicPersistentObjectBM6DelDays {

	private static final long serialVersionUID = 1L;

	private Day defaultLoadPercentPerDay;
	private Product product;

	public Day getDefaultLoadPercentPerDay() {
		return defaultLoadPercentPerDay;
	}

	public void setDefaultLoadPercentPerDay(Day defaultLoadPercentPerDay) {
		this.defaultLoadPercentPerDay = defaultLoadPercentPerDay;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	private double defaultCircInventoryMultiplier;

	public double getDefaultCircInventoryMultiplier() {
		return defaultCircInventoryMultiplier;
	}

	public void setDefaultCircInventoryMultiplier(double defaultCircInventoryMultiplier) {
		this.defaultCircInventoryMultiplier = defaultCircInventoryMultiplier;
	}
}
