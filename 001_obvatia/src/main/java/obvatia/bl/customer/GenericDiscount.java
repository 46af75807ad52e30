package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Generic discount.
 */
public class GenericDiscount extends GenericPrice {

	public GenericDiscount() {
	}

	public GenericDiscount(long id) {
		super(id);
	}
}
