package obvatia.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The calendar of the program: ISO weeks, Monday first and week 1 the week with the first Thursday.
 */
public final class ABSCalendar {

	private ABSCalendar() {
	}

	/** A calendar set to now. */
	public static Calendar getInstance() {
		Calendar cal = new GregorianCalendar();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// Monday first with four minimal days gives the ISO rule that week 1 holds the first
		// Thursday. A new instance each call, since a Calendar is mutable.
		cal.setMinimalDaysInFirstWeek(4);
		return cal;
	}
}
