/*
 * Delivery-day BM6 factors tied directly to a Product rather than to a ProductBM6 parent.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.customer.Day;
import obvatia.bl.product.Product;

/**
 * Business object ProductBM6DelDays.
 */
public class ProductBM6DelDays extends BasicPersistentObjectBM6DelDays {

	private static final long serialVersionUID = 1L;

	private Product product;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

}
