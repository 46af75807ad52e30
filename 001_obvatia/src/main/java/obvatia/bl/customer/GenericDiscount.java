/*
 * Reuses every GenericPrice field for discounts and adds only its two constructors.
 */
package obvatia.bl.customer;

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
