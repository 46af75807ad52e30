package obvatia.util;

import java.util.ArrayList;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Server-side helpers: the plant's system settings and date helpers that the processes share.
 */
public final class ABSServerUtils {

	private ABSServerUtils() {
	}

	public static boolean getBooleanSetting(Plant plant, String settingName) throws ServerArchipelException {
		return AppServer.getInstance().getBooleanSettingValue(plant, settingName);
	}

	public static int getIntSetting(Plant plant, String settingName) throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(plant, settingName);
	}

	public static boolean isABSMaxDate(java.util.Date date) {
		// Compared by day, so any time on 31-12-2999 counts; null is never the maximum.
		return date != null && ABSDateUtils.compareSQLDates(date, ABSDateUtils.getABSMaxDate()) == 0;
	}

	/** The year (two digits) and ISO week of the date as "yyww". */
	public static String getYYWK(java.util.Date date) {
		// The year the ISO week belongs to, not the calendar year, so a late December day in week
		// 1 takes the next year's digits. A null date gives 0 for both parts.
		int year = ABSDateUtils.getYearNumberOfWeek(date) % 100;
		int week = ABSDateUtils.getWeekNumber(date);
		return ABSStringUtils.fill2chars(String.valueOf(year)) + ABSStringUtils.fill2chars(String.valueOf(week));
	}

	/** Every day from start up to and including end. */
	public static ArrayList<java.sql.Date> calculateAllDatesInPeriod(java.util.Date start, java.util.Date end) {
		ArrayList<java.sql.Date> dates = new ArrayList<>();
		// The start is taken without its time; the end is included, and an end before the start
		// gives an empty list.
		for (java.sql.Date d = ABSDateUtils.getDatePlusDays(start, 0); ABSDateUtils.compareSQLDates(d, end) <= 0; d = ABSDateUtils.getDatePlusDays(d, 1)) {
			dates.add(d);
		}
		return dates;
	}

	public static java.sql.Date getMinDate(java.util.Date d1, java.util.Date d2) {
		return ABSDateUtils.getMinDateAcceptNull(d1, d2);
	}

	/** The date without its time part. */
	public static java.sql.Date getDateClear(java.util.Date date) {
		// Adding no days drops the time part; null gives null.
		return ABSDateUtils.getDatePlusDays(date, 0);
	}
}
