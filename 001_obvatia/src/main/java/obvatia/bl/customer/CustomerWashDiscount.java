/*
 * Wash discount extending GenericDiscount with a link to a customer's product list, exposed
 * through a getter.
 */
package obvatia.bl.customer;

/**
 * Customer wash discount.
 */
public class CustomerWashDiscount extends GenericDiscount {

	private ProductListPerCustomer productListPerCustomer;

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
