/*
 * Customer wash price that extends GenericWashPrice with a customer product list link; the id
 * constructor passes the id up and the other adds nothing.
 */
package obvatia.bl.customer;

import java.util.Date;

/**
 * Customer wash price.
 */
public class CustomerWashPrice extends GenericWashPrice {

	private ProductListPerCustomer productListPerCustomer;

	public CustomerWashPrice() {
	}

	public CustomerWashPrice(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
