/*
 * Serializable holder of one date and seven double amounts, named by age bucket (current, 30, 60,
 * 90, 120) plus unapplied. It does not extend PersistentObject, so it carries no key. The amounts
 * start at 0.0 and the date starts at null.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;

/**
 * Data transfer object: ARAgingControlDTO.
 */
public class ARAgingControlDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date dueDateMin;
	/**
	 * The amounts are doubles, so sums built from them can carry binary rounding error; compare
	 * them with a tolerance rather than by exact equality.
	 */
	private double amount120;
	private double amount30;
	private double amount60;
	private double amount90;
	private double amountCurrent;
	private double amountUnapplied;

	public Date getDueDateMin() {
		return dueDateMin;
	}

	public void setDueDateMin(Date dueDateMin) {
		this.dueDateMin = dueDateMin;
	}

	public double getAmount120() {
		return amount120;
	}

	public void setAmount120(double amount120) {
		this.amount120 = amount120;
	}

	public double getAmount30() {
		return amount30;
	}

	public void setAmount30(double amount30) {
		this.amount30 = amount30;
	}

	public double getAmount60() {
		return amount60;
	}

	public void setAmount60(double amount60) {
		this.amount60 = amount60;
	}

	public double getAmount90() {
		return amount90;
	}

	public void setAmount90(double amount90) {
		this.amount90 = amount90;
	}

	public double getAmountCurrent() {
		return amountCurrent;
	}

	public void setAmountCurrent(double amountCurrent) {
		this.amountCurrent = amountCurrent;
	}

	public double getAmountUnapplied() {
		return amountUnapplied;
	}

	public void setAmountUnapplied(double amountUnapplied) {
		this.amountUnapplied = amountUnapplied;
	}
}
