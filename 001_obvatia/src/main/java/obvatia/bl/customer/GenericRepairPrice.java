package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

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
