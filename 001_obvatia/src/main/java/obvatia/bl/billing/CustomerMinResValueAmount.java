package obvatia.bl.billing;

import obvatia.bl.customer.GenericPrice;

/**
 * The minimum residual value amount of a customer's product (a price of type 108; the amount is its price).
 */
public class CustomerMinResValueAmount extends GenericPrice {

	/**
	 * Has no fields of its own; only the class sets it apart from other GenericPrice kinds.
	 */
	private static final long serialVersionUID = 1L;
}
