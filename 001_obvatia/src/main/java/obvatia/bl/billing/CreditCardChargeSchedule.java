/*
 * Stores a schedule type and three day numbers: day of month, day of week and day of week in
 * month. Nothing in this class checks them or links them to the type.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object CreditCardChargeSchedule.
 */
public class CreditCardChargeSchedule extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * No type values are defined here; all four ints stay 0 until set.
	 */
	private int type;
	private int dayOfMonth;
	private int dayOfWeek;
	private int dayOfWeekInMonth;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getDayOfWeekInMonth() {
		return dayOfWeekInMonth;
	}

	public void setDayOfWeekInMonth(int dayOfWeekInMonth) {
		this.dayOfWeekInMonth = dayOfWeekInMonth;
	}
}
