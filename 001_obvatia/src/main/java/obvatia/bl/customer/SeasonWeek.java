package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Season week.
 */
public class SeasonWeek extends PersistentObject {

	private String weekNumber;

	public String getWeekNumber() {
		return weekNumber;
	}
}
