package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Temporary delivery stop.
 */
public class TemporaryDeliveryStop extends PersistentObject {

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
}
