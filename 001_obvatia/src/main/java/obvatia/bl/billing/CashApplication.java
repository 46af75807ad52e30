/*
 * Holds one application of an amount between two AR transactions, one kept as the credit side and
 * one as the debit side, with the user and times of applying it and the matching fields for
 * undoing it. The class only stores values through plain getters and setters and checks nothing,
 * so callers keep the fields consistent, for example setting unapplied_YN together with the
 * unapply user and timestamps.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Business object CashApplication.
 */
public class CashApplication extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A double, so amounts carry binary floating-point rounding, for example 0.1 + 0.2 is stored
	 * as 0.30000000000000004.
	 */
	private double amount;
	private Date applyDate;
	private long applySystemUserID;
	private Timestamp applyTimestamp;
	private ARTransaction creditARTransaction;
	private ARTransaction debitARTransaction;
	/**
	 * Held as a byte, so only codes from -128 to 127 fit; no code is given a meaning in this
	 * class.
	 */
	private byte origin;
	private boolean unapplied_YN;
	/**
	 * Typed as Timestamp, unlike applyDate, which is a java.sql.Date, so this field can carry a
	 * time of day.
	 */
	private Timestamp unapplyDate;
	private long unapplySystemUserID;
	private Timestamp unapplyTimestamp;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	public long getApplySystemUserID() {
		return applySystemUserID;
	}

	public void setApplySystemUserID(long applySystemUserID) {
		this.applySystemUserID = applySystemUserID;
	}

	public Timestamp getApplyTimestamp() {
		return applyTimestamp;
	}

	public void setApplyTimestamp(Timestamp applyTimestamp) {
		this.applyTimestamp = applyTimestamp;
	}

	public ARTransaction getCreditARTransaction() {
		return creditARTransaction;
	}

	public void setCreditARTransaction(ARTransaction creditARTransaction) {
		this.creditARTransaction = creditARTransaction;
	}

	public ARTransaction getDebitARTransaction() {
		return debitARTransaction;
	}

	public void setDebitARTransaction(ARTransaction debitARTransaction) {
		this.debitARTransaction = debitARTransaction;
	}

	public byte getOrigin() {
		return origin;
	}

	public void setOrigin(byte origin) {
		this.origin = origin;
	}

	public boolean isUnapplied_YN() {
		return unapplied_YN;
	}

	public void setUnapplied_YN(boolean unapplied_YN) {
		this.unapplied_YN = unapplied_YN;
	}

	public Timestamp getUnapplyDate() {
		return unapplyDate;
	}

	public void setUnapplyDate(Timestamp unapplyDate) {
		this.unapplyDate = unapplyDate;
	}

	public long getUnapplySystemUserID() {
		return unapplySystemUserID;
	}

	public void setUnapplySystemUserID(long unapplySystemUserID) {
		this.unapplySystemUserID = unapplySystemUserID;
	}

	public Timestamp getUnapplyTimestamp() {
		return unapplyTimestamp;
	}

	public void setUnapplyTimestamp(Timestamp unapplyTimestamp) {
		this.unapplyTimestamp = unapplyTimestamp;
	}
}
