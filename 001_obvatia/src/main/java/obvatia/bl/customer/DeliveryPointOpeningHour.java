/*
 * Persisted opening window: the Day it applies to, with java.sql.Time start and end, read through
 * getters.
 */
package obvatia.bl.customer;

import java.sql.Time;
import obvatia.bl.PersistentObject;

/**
 * Delivery point opening hour.
 */
public class DeliveryPointOpeningHour extends PersistentObject {

	private Day day;
	private Time endTime;
	private Time startTime;

	public Day getDay() {
		return day;
	}

	public Time getEndTime() {
		return endTime;
	}

	public Time getStartTime() {
		return startTime;
	}
}
