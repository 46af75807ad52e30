package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer prep charge.
 */
public class CustomerPrepCharge extends PersistentObject {

	/**
	 * For a new charge; the id form refers to a stored one.
	 */
	public CustomerPrepCharge() {
	}

	public CustomerPrepCharge(long id) {
		super(id);
	}

	/** Kept in CUSTOMERPREPCHARGE: the customer, the reason code (none: any reason), the price and the date it starts. */
	private long customerID;
	private long reasonCodeID;
	private double price;
	private java.sql.Date startDate;

}
