/*
 * A GenericPrice for repairs, adding only the two usual constructors.
 */
package obvatia.bl.customer;

/**
 * Generic repair price.
 */
public class GenericRepairPrice extends GenericPrice {

	public GenericRepairPrice() {
	}

	public GenericRepairPrice(long id) {
		super(id);
	}
}
