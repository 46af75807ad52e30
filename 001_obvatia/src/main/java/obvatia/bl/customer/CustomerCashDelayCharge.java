package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer cash delay charge.
 */
public class CustomerCashDelayCharge extends PersistentObject {

	public CustomerCashDelayCharge() {
	}

	public CustomerCashDelayCharge(long id) {
		super(id);
	}

	/** Kept in CUSTOMERCASHDELAYCHARGE: the customer, the charge and the date it starts. */
	private long customerID;
	private double price;
	/**
	 * Date only, with no time of day, as the column holds it.
	 */
	private java.sql.Date startDate;

}
