package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer wash discount.
 */
public class CustomerWashDiscount extends GenericDiscount {

	private ProductListPerCustomer productListPerCustomer;

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
