/*
 * Holds a quantity with a charge-after date, an MBYO protection flag and a plpcID, as a
 * serializable bean with unchecked setters.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;

/**
 * Business object: non garment mbyo.
 */
public class NonGarmentMBYO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date chargeAfterDate;
	private boolean mBYOProtection;
	/**
	 * A raw long, so an unset value reads 0, while the date stays null until set.
	 */
	private long plpcID;
	/**
	 * No bound; 0 by default.
	 */
	private int quantity;

	public NonGarmentMBYO() {
	}

	public NonGarmentMBYO(long id) {
		super(id);
	}

	public Date getChargeAfterDate() {
		return chargeAfterDate;
	}

	public void setChargeAfterDate(Date chargeAfterDate) {
		this.chargeAfterDate = chargeAfterDate;
	}

	public boolean isMBYOProtection() {
		return mBYOProtection;
	}

	public void setMBYOProtection(boolean mBYOProtection) {
		this.mBYOProtection = mBYOProtection;
	}

	public long getPlpcID() {
		return plpcID;
	}

	public void setPlpcID(long plpcID) {
		this.plpcID = plpcID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
