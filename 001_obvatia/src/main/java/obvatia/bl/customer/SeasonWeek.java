/*
 * One week of a season, matched by Season.containsWeek on its week number.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Season week.
 */
public class SeasonWeek extends PersistentObject {

	private int weekNumber;

	public int getWeekNumber() {
		return weekNumber;
	}

	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}
}
