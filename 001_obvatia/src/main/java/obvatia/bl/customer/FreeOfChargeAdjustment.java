package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Free of charge adjustment.
 */
public class FreeOfChargeAdjustment extends PersistentObject {

	/** Kept in FREEOFCHARGEADJUSTMENT with the dates: the product of the distribution point and the quantity free of charge. */
	private long productListPerDistributionPointID;
	/**
	 * An int with no check here, so zero or negative values pass through.
	 */
	private int quantity;

	public FreeOfChargeAdjustment() {
	}

	public FreeOfChargeAdjustment(long id) {
		super(id);
	}

	/**
	 * Both are read only through their getters in this class.
	 */
	private java.sql.Date adjustmentDate;
	private java.sql.Date expirationDate;

	public java.sql.Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public java.sql.Date getExpirationDate() {
		return expirationDate;
	}
}
