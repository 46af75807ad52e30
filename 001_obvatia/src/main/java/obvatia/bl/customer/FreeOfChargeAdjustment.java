package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Free of charge adjustment.
 */
public class FreeOfChargeAdjustment extends PersistentObject {

	private java.sql.Date adjustmentDate;
	private java.sql.Date expirationDate;

	public java.sql.Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public java.sql.Date getExpirationDate() {
		return expirationDate;
	}
}
