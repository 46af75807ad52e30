/*
 * A season, made of a code and its list of season weeks. It is used to test whether a given week
 * number falls within the season.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;

/**
 * Season.
 */
public class Season extends PersistentObject {

	private List<SeasonWeek> allWeeks = new ArrayList<>();
	private String code;

	public Season() {
	}

	public Season(long id) {
		super(id);
	}

	public List<SeasonWeek> getAllWeeks() {
		return allWeeks;
	}

	public String getCode() {
		return code;
	}

	/** Whether the week number is one of the weeks of the season. */
	public boolean containsWeek(int weekNumber) {
		// A linear scan over the weeks. An empty list gives false, and a null list set through
		// setAllWeeks throws NullPointerException.
		for (SeasonWeek week : allWeeks) {
			if (week.getWeekNumber() == weekNumber) {
				return true;
			}
		}
		return false;
	}

	public void setAllWeeks(List<SeasonWeek> allWeeks) {
		this.allWeeks = allWeeks;
	}
}
