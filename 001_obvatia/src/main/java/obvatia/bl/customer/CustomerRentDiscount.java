/*
 * A GenericDiscount that also holds a ProductListPerCustomer, readable through its getter.
 */
package obvatia.bl.customer;

/**
 * Customer rent discount.
 */
public class CustomerRentDiscount extends GenericDiscount {

	private ProductListPerCustomer productListPerCustomer;

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
