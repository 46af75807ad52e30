/*
 * Delivery-day BM6 factors tied directly to a ProductGroup rather than to a ProductGroupBM6
 * parent.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.product.ProductGroup;

/**
 * Business object ProductGroupBM6DelDays.
 */
public class ProductGroupBM6DelDays extends BasicPersistentObjectBM6DelDays {

	private static final long serialVersionUID = 1L;

	private ProductGroup productGroup;

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

}
