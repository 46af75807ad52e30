package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer rent discount.
 */
public class CustomerRentDiscount extends GenericDiscount {

	private ProductListPerCustomer productListPerCustomer;

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
