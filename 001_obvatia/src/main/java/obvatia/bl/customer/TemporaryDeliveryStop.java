package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Temporary delivery stop.
 */
public class TemporaryDeliveryStop extends PersistentObject {

	public TemporaryDeliveryStop() {
	}

	public TemporaryDeliveryStop(long id) {
		super(id);
	}

	/**
	 * These three flags are separate from year, week and stopDate; the lookups in
	 * StandardDeliveryLine go by those fields, not by the flags.
	 */
	private boolean tempRentStopWeek;
	private boolean tempRentStopYearWeek;
	private boolean tempStopRentForDate;

	public boolean isTempRentStopWeek() {
		return tempRentStopWeek;
	}

	public boolean isTempRentStopYearWeek() {
		return tempRentStopYearWeek;
	}

	public boolean isTempStopRentForDate() {
		return tempStopRentForDate;
	}

	/** Year of a week stop, 0 for a stop of the week in every year. */
	private int year;
	/** Week of a week stop. */
	private int week;
	/** Date of a stop of one day, null for a week stop. */
	private Date stopDate;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public Date getStopDate() {
		return stopDate;
	}

	public void setStopDate(Date stopDate) {
		this.stopDate = stopDate;
	}
}
