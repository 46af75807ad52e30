package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Customer wash price.
 */
public class CustomerWashPrice extends GenericWashPrice {

	private ProductListPerCustomer productListPerCustomer;

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}
}
