package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer exchange charge.
 */
public class CustomerExchangeCharge extends PersistentObject {

	public CustomerExchangeCharge() {
	}

	public CustomerExchangeCharge(long id) {
		super(id);
	}

	/** Kept in CUSTOMEREXCHANGECHARGE: the customer, the charge and the date it starts. */
	private long customerID;
	private double price;
	/**
	 * Date only, with no time of day, as the column holds it.
	 */
	private java.sql.Date startDate;

}
