package obvatia.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import obvatia.bl.applicationaccess.ReportParam;

/**
 * Date helpers of the server. Dates are {@link java.sql.Date} values without a time part.
 * Weeks are ISO weeks (Monday first, week 1 holds the first Thursday). ABS day numbers run
 * from 1 (Monday) to 7 (Sunday). The ABS maximum date 31-12-2999 stands for "no end".
 * Dates as long values (for the mobile apps) are yyyyMMdd, timestamps yyyyMMddHHmmss and
 * times HHmmss.
 */
public final class ABSDateUtils {

	private static final LocalDate ABS_MAX_DATE = LocalDate.of(2999, 12, 31);
	private static final LocalDate ABS_MIN_DATE = LocalDate.of(1900, 1, 1);

	private ABSDateUtils() {
	}

	/**
	 * A java.sql.Date keeps its own day; other Dates are read in the system time zone, so the day
	 * depends on the server's zone. Null throws.
	 */
	private static LocalDate local(java.util.Date date) {
		if (date instanceof java.sql.Date) {
			return ((java.sql.Date) date).toLocalDate();
		}
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static java.sql.Date sql(LocalDate date) {
		return java.sql.Date.valueOf(date);
	}

	/** Compares the days of two dates, ignoring the time; null sorts before any date. */
	public static int compareSQLDates(java.util.Date d1, java.util.Date d2) {
		if (d1 == null || d2 == null) {
			// Both null are equal; a null sorts before any date.
			return d1 == d2 ? 0 : d1 == null ? -1 : 1;
		}
		return local(d1).compareTo(local(d2));
	}

	/** Compares two timestamps; with ignoreMillis only to the second. */
	public static int compareTimestamps(Timestamp t1, Timestamp t2, boolean ignoreMillis) {
		if (t1 == null || t2 == null) {
			return t1 == t2 ? 0 : t1 == null ? -1 : 1;
		}
		if (ignoreMillis) {
			// Integer division drops the milliseconds: 1500 ms and 1999 ms both give second 1.
			return Long.compare(t1.getTime() / 1000, t2.getTime() / 1000);
		}
		// Timestamp.compareTo also compares the nanoseconds.
		return t1.compareTo(t2);
	}

	/** Compares the time of day of two times. */
	public static int compareTimes(Time t1, Time t2) {
		if (t1 == null || t2 == null) {
			return t1 == t2 ? 0 : t1 == null ? -1 : 1;
		}
		return t1.toLocalTime().compareTo(t2.toLocalTime());
	}

	/** The date the days later (earlier when negative); null for no date. */
	public static java.sql.Date getDatePlusDays(java.util.Date date, int days) {
		return date == null ? null : sql(local(date).plusDays(days));
	}

	public static java.sql.Date getDatePlusWeeks(java.util.Date date, int weeks) {
		// Unlike getDatePlusDays, a null date throws here and in getDatePlusYears.
		return sql(local(date).plusWeeks(weeks));
	}

	public static java.sql.Date getDatePlusYears(java.util.Date date, int years) {
		return sql(local(date).plusYears(years));
	}

	/** Adds working days, skipping Saturdays and Sundays. */
	public static LocalDate addWorkingDaysWithoutWeekend(LocalDate date, int days) {
		LocalDate result = date;
		int added = 0;
		// Zero or negative days return the date unchanged. The start day is never counted: from a
		// Saturday, one working day gives the Monday.
		while (added < days) {
			result = result.plusDays(1);
			if (result.getDayOfWeek() != DayOfWeek.SATURDAY && result.getDayOfWeek() != DayOfWeek.SUNDAY) {
				added++;
			}
		}
		return result;
	}

	/** The ISO week of the date; 0 without a date. */
	public static int getWeekNumber(java.util.Date date) {
		// Days late in December can be week 1 of the next week-year and early January days week 52
		// or 53 of the previous one; pair it with getYearNumberOfWeek, not the calendar year.
		return date == null ? 0 : local(date).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
	}

	/** The year that the week of the date belongs to; 0 without a date. */
	public static int getYearNumberOfWeek(java.util.Date date) {
		return date == null ? 0 : local(date).get(IsoFields.WEEK_BASED_YEAR);
	}

	public static int getYearNumber(java.util.Date date) {
		return local(date).getYear();
	}

	/** The year that the month of the date belongs to (the calendar year). */
	public static int getYearNumberOfMonth(java.util.Date date) {
		return local(date).getYear();
	}

	/** The month number, 1 to 12. */
	public static int getMonthNumber(java.util.Date date) {
		return local(date).getMonthValue();
	}

	public static int getDayOfMonth(java.util.Date date) {
		return local(date).getDayOfMonth();
	}

	public static int getNoOfDaysOfMonth(java.util.Date date) {
		return local(date).lengthOfMonth();
	}

	public static int getWeeksInYear(int year) {
		// 28 December always lies in the last ISO week of its year, so this gives 52 or 53.
		return (int) LocalDate.of(year, 12, 28).range(IsoFields.WEEK_OF_WEEK_BASED_YEAR).getMaximum();
	}

	/** The ABS day number (1 Monday ... 7 Sunday) of the date. */
	public static int getABSDayOfWeek(java.util.Date date) {
		return local(date).getDayOfWeek().getValue();
	}

	/** Converts a {@link Calendar} day of week (1 Sunday ... 7 Saturday) to an ABS day number. */
	public static int fromJavaToABSDayOfWeek(int javaDay) {
		// Calendar runs 1 Sunday to 7 Saturday: Calendar.MONDAY (2) gives 1, Calendar.SUNDAY (1)
		// gives 7.
		return javaDay == Calendar.SUNDAY ? 7 : javaDay - 1;
	}

	/** Converts an ABS day number to a {@link Calendar} day of week. */
	public static int fromABSToJavaDayOfWeek(int absDay) {
		return absDay == 7 ? Calendar.SUNDAY : absDay + 1;
	}

	/** The ABS day number of the last day of the week (Sunday). */
	public static int getLastDayOfWeek() {
		return 7;
	}

	public static java.sql.Date getABSMaxDate() {
		return sql(ABS_MAX_DATE);
	}

	public static LocalDate getABSMaxLocalDate() {
		return ABS_MAX_DATE;
	}

	public static Timestamp getABSMaxTimestamp() {
		return Timestamp.valueOf(ABS_MAX_DATE.atStartOfDay());
	}

	public static java.sql.Date getABSMinDate() {
		return sql(ABS_MIN_DATE);
	}

	public static java.sql.Date getTruncSysdate() {
		return sql(LocalDate.now());
	}

	public static java.sql.Date getMaxDate(java.util.Date d1, java.util.Date d2) {
		// Ties give d1. A null sorts first, so the other date is returned; two nulls throw.
		return compareSQLDates(d1, d2) >= 0 ? sql(local(d1)) : sql(local(d2));
	}

	/** The earlier of two dates; when one is null, the other. */
	public static java.sql.Date getMinDateAcceptNull(java.util.Date d1, java.util.Date d2) {
		if (d1 == null || d2 == null) {
			java.util.Date d = d1 == null ? d2 : d1;
			return d == null ? null : sql(local(d));
		}
		return compareSQLDates(d1, d2) <= 0 ? sql(local(d1)) : sql(local(d2));
	}

	/** Monday of the week of the date. */
	public static java.sql.Date getDateFirstDayOfWeek(java.util.Date date) {
		// Stays in the Monday-to-Sunday week: a Sunday gives the Monday six days earlier.
		return sql(local(date).with(DayOfWeek.MONDAY));
	}

	/** Sunday of the week of the date. */
	public static java.sql.Date getDateLastDayOfWeek(java.util.Date date) {
		return sql(local(date).with(DayOfWeek.SUNDAY));
	}

	public static java.sql.Date getDateABSFirstDayOfWeek(java.util.Date date) {
		return getDateFirstDayOfWeek(date);
	}

	public static java.sql.Date getDateABSLastDayOfWeek(java.util.Date date) {
		return getDateLastDayOfWeek(date);
	}

	public static java.sql.Date getDateFirstDayOfMonth(java.util.Date date) {
		return sql(local(date).withDayOfMonth(1));
	}

	public static java.sql.Date getDateLastDayOfMonth(java.util.Date date) {
		return sql(local(date).with(TemporalAdjusters.lastDayOfMonth()));
	}

	/** The same day one month earlier. */
	public static java.sql.Date getLastMonthDate(java.util.Date date) {
		// A day missing in the earlier month clamps to its last day: the 31st after a 30-day month
		// gives the 30th.
		return sql(local(date).minusMonths(1));
	}

	/** The last day (Sunday) of the given week of the given year. */
	public static java.sql.Date getLastWeekDate(int year, int week) {
		return getDateFromYearWeekDayClear(year, week, Calendar.SUNDAY);
	}

	/** The last day before the date that is the given ABS day of the week. */
	public static java.sql.Date getPrevDayBeforeDate(java.util.Date date, int absDay) {
		// Starts from the day before, so the date itself never matches; absDay must lie in 1..7,
		// as no other value ever matches.
		LocalDate d = local(date).minusDays(1);
		while (d.getDayOfWeek().getValue() != absDay) {
			d = d.minusDays(1);
		}
		return sql(d);
	}

	/** The last end of week (Sunday) on or before the date. */
	public static java.sql.Date getPrevEndOfWeekBeforeDate(java.util.Date date) {
		LocalDate d = local(date);
		// A Sunday gives itself; any other day the Sunday before its week's Monday.
		return sql(d.getDayOfWeek() == DayOfWeek.SUNDAY ? d : d.with(DayOfWeek.MONDAY).minusDays(1));
	}

	/** Every Sunday from the end of the week of start up to and including the end of the week of end. */
	public static ArrayList<java.sql.Date> calculateAllEndOfWeekDates(java.util.Date start, java.util.Date end) {
		ArrayList<java.sql.Date> dates = new ArrayList<>();
		// Both bounds move to their week's Sunday: a Wednesday start and the Monday of the next
		// week give two Sundays; an end in an earlier week gives an empty list.
		for (LocalDate d = local(start).with(DayOfWeek.SUNDAY); !d.isAfter(local(end).with(DayOfWeek.SUNDAY)); d = d.plusWeeks(1)) {
			dates.add(sql(d));
		}
		return dates;
	}

	/** Days from d1 to d2 (negative when d2 is earlier); 0 when either date is not set (an item never issued). */
	public static int getDaysBetween(java.util.Date d1, java.util.Date d2) {
		return d1 == null || d2 == null ? 0 : (int) ChronoUnit.DAYS.between(local(d1), local(d2));
	}

	/** The number of days between the two dates, whichever comes first; 0 when either date is not set. */
	public static int getNoDaysInBetween(java.util.Date d1, java.util.Date d2) {
		return d1 == null || d2 == null ? 0 : (int) Math.abs(ChronoUnit.DAYS.between(local(d1), local(d2)));
	}

	/** Weeks from the week of start to the week of end, both counted. */
	public static int getNoWeeksInBetween(java.util.Date start, java.util.Date end) {
		// Both dates move to their Monday: two days of one week give 1, consecutive weeks give 2,
		// an end in an earlier week 0 or less.
		return (int) ChronoUnit.WEEKS.between(local(start).with(DayOfWeek.MONDAY), local(end).with(DayOfWeek.MONDAY)) + 1;
	}

	/** Weeks from year/week to year/week, both counted. */
	public static int getNoWeeksInBetween(int fromYear, int fromWeek, int toYear, int toWeek) {
		return getNoWeeksInBetween(getDateFromYearWeekDayClear(fromYear, fromWeek, Calendar.MONDAY),
				getDateFromYearWeekDayClear(toYear, toWeek, Calendar.MONDAY));
	}

	/** The date of a {@link Calendar} day of week in an ISO week. */
	public static java.sql.Date getDateFromYearWeekDay(int year, int week, int javaDay) {
		return getDateFromYearWeekDayClear(year, week, javaDay);
	}

	public static java.sql.Date getDateFromYearWeekDayClear(int year, int week, int javaDay) {
		// 1 June always lies in the ISO week-year of its own calendar year, so the week is set
		// within year; week 1 can then begin in December of the year before.
		LocalDate d = LocalDate.of(year, 6, 1).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week)
				.with(DayOfWeek.of(fromJavaToABSDayOfWeek(javaDay)));
		return sql(d);
	}

	/** @param month the {@link Calendar} month, 0 January ... 11 December */
	public static java.sql.Date getDateFromYearMonthDay(int year, int month, int day) {
		// Month is 0-based as in Calendar: 0 gives January.
		return sql(LocalDate.of(year, month + 1, day));
	}

	public static boolean isActive(java.util.Date dateActive, java.util.Date dateInactive) {
		java.util.Date today = getTruncSysdate();
		// Active from dateActive inclusive until dateInactive exclusive; a null bound is open.
		return (dateActive == null || compareSQLDates(dateActive, today) <= 0)
				&& (dateInactive == null || compareSQLDates(dateInactive, today) > 0);
	}

	/**
	 * The last billing day before the start date; the list holds ISO weekdays (1 Monday .. 7 Sunday).
	 * Without one in the six days before, the same weekday a week earlier.
	 */
	public static java.sql.Date getPreviousBillingDateBasedOnBillingDayList(LocalDate startDate, List<Integer> billingDayList) {
		LocalDate d = startDate.minusDays(1);
		// Looks back at most six days; with no listed weekday, including an empty list, the loop
		// ends on the day seven days before startDate.
		while (d.isAfter(startDate.minusDays(7)) && !billingDayList.contains(d.getDayOfWeek().getValue())) {
			d = d.minusDays(1);
		}
		return sql(d);
	}

	/**
	 * The boundaries of the ageing buckets per month for a statement: the first day of the month
	 * of the date and of the three months before it.
	 */
	public static ReportParam fillDateValuesForAggingMethodPerMonth(java.util.Date date, int agingMethod, boolean firstDayOfMonth) {
		ReportParam rp = new ReportParam();
		// Without firstDayOfMonth the earlier boundaries keep the day of the month, clamped in
		// shorter months.
		LocalDate d = firstDayOfMonth ? local(date).withDayOfMonth(1) : local(date);
		rp.setDateValue(sql(d));
		rp.setDateValue2(sql(d.minusMonths(1)));
		rp.setDateValue3(sql(d.minusMonths(2)));
		rp.setDateValue4(sql(d.minusMonths(3)));
		return rp;
	}

	public static SimpleDateFormat getDefaultDateFormat() {
		// A new format each call, since SimpleDateFormat is not safe to share between threads.
		return new SimpleDateFormat("dd-MM-yyyy");
	}

	public static String formatSimpleDate(java.util.Date date) {
		return date == null ? "" : getDefaultDateFormat().format(date);
	}

	public static String formatCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new java.util.Date());
	}

	/** The date with the current time of day. */
	public static Timestamp getTimestampForDateWithSystemTime(java.util.Date date) {
		return Timestamp.valueOf(LocalDateTime.of(local(date), LocalTime.now()));
	}

	/** The date at the time of day. */
	public static Timestamp getSQLTimestamp(java.util.Date date, Time time) {
		return Timestamp.valueOf(LocalDateTime.of(local(date), time.toLocalTime()));
	}

	/** The timestamp's wall-clock time in the time zone. */
	public static Timestamp getTimestampInTimezone(Timestamp ts, String timeZone) {
		// An unknown zone ID gives GMT. The result holds the zone's wall-clock time as a local
		// Timestamp.
		return Timestamp.valueOf(ts.toInstant().atZone(TimeZone.getTimeZone(timeZone).toZoneId()).toLocalDateTime());
	}

	public static java.sql.Date fromTimestampToDate(Timestamp ts) {
		return ts == null ? null : sql(ts.toLocalDateTime().toLocalDate());
	}

	/** The date's day as milliseconds (local midnight), as clients send dates; null gives 0. */
	public static long fromDateToLong(java.util.Date date) {
		// Milliseconds of local midnight, not yyyyMMdd as fromLocalDateToLong gives.
		return date == null ? 0 : sql(local(date)).getTime();
	}

	public static long fromLocalDateToLong(LocalDate date) {
		// Month 3 and day 5 end the number in 0305.
		return date == null ? 0 : date.getYear() * 10000L + date.getMonthValue() * 100L + date.getDayOfMonth();
	}

	/** The day of a milliseconds value; 0 gives null. */
	public static java.sql.Date fromLongToDate(long value) {
		return value == 0 ? null : sql(local(new java.util.Date(value)));
	}

	/** yyyyMMdd, or a yyyyMMddHHmmss timestamp, to a date; 0 gives null. */
	public static LocalDate fromLongToLocaleDate(long value) {
		if (value == 0) {
			return null;
		}
		// A value above 99991231 is taken as yyyyMMddHHmmss and divided by 1000000 to drop HHmmss.
		// Invalid month or day parts throw.
		long v = value > 99991231L ? value / 1000000L : value;
		return LocalDate.of((int) (v / 10000), (int) (v / 100 % 100), (int) (v % 100));
	}

	public static long fromTimestampToLong(Timestamp ts) {
		if (ts == null) {
			return 0;
		}
		LocalDateTime t = ts.toLocalDateTime();
		// The date moves six digits left for the time: 13:05:09 adds 130509.
		return fromLocalDateToLong(t.toLocalDate()) * 1000000L + t.getHour() * 10000L + t.getMinute() * 100L + t.getSecond();
	}

	/** yyyyMMddHHmmss, or a yyyyMMdd date, to a timestamp; 0 gives null. */
	public static Timestamp fromLongToTimestamp(long value) {
		if (value == 0) {
			return null;
		}
		// A value up to 99991231 is taken as a date and gets time 000000, midnight.
		long v = value > 99991231L ? value : value * 1000000L;
		long time = v % 1000000L;
		return Timestamp.valueOf(LocalDateTime.of(fromLongToLocaleDate(v / 1000000L),
				LocalTime.of((int) (time / 10000), (int) (time / 100 % 100), (int) (time % 100))));
	}

	public static long fromTimeToLong(Time time) {
		// Null throws; unlike the date converters there is no 0 for no value.
		LocalTime t = time.toLocalTime();
		return t.getHour() * 10000L + t.getMinute() * 100L + t.getSecond();
	}
}
