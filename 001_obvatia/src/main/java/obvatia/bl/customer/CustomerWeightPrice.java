/*
 * Weight price for a customer; both constructors only delegate to GenericPrice.
 */
package obvatia.bl.customer;

import java.util.Date;

/**
 * Customer weight price.
 */
public class CustomerWeightPrice extends GenericPrice {

	public CustomerWeightPrice() {
	}

	public CustomerWeightPrice(long id) {
		super(id);
	}

}
