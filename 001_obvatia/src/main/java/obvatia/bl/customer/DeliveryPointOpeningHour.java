package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Delivery point opening hour.
 */
public class DeliveryPointOpeningHour extends PersistentObject {

	private Day day;
	private Object endTime;
	private Object startTime;

	public Day getDay() {
		return day;
	}

	public Object getEndTime() {
		return endTime;
	}

	public Object getStartTime() {
		return startTime;
	}
}
