/*
 * Converts dates and timestamps between Java types and the long values exchanged with mobile apps,
 * choosing one of two encodings on each call. useDateTimeAPI decides from the app code and
 * version: the newer path uses java.time and, for date-times, a UTC yyyyMMddHHmmss long converted
 * to and from the database time zone supplied by AppServer. Otherwise each method delegates to the
 * older ABSDateUtils converters. On the newer path a null date-time encodes to -999, and the UTC
 * decoders and fromLongToLocalDateTimeForMobile return null for 0 and -999.
 */
package obvatia.util;

import obvatia.bl.session.AppServer;
import obvatia.proxy.MobileAppCode;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class ABSMobileUtils
{
	private ABSMobileUtils()
	{
	}

	// Date
	public static long fromDateToLongForMobile(java.sql.Date date, MobileAppCode mobileAppCode, double raVersion)
	{
		// The newer path converts only the calendar date through LocalDate, and date must be
		// non-null there.
		return useDateTimeAPI(mobileAppCode,
			raVersion) ? ABSDateUtils.fromLocalDateToLong(date.toLocalDate()) : ABSDateUtils.fromDateToLong(date);
	}

	/**
	 * Reads the timestamp's wall-clock value as time in the database zone (element 1 of the
	 * locale-and-timezone list), shifts it to UTC and packs it as yyyyMMddHHmmss digits. For
	 * example 10:30:00 in a zone two hours ahead of UTC becomes 08:30:00, so the long ends in
	 * 083000, and the date digits move back a day if the shift crosses midnight.
	 */
	public static long convertTimestampToZonedDateTimeUtcLong(Timestamp timestamp)
	{
		if (timestamp == null)
		{
			return (long) -999;
		}

		ArrayList<String> localeAndTimezone = AppServer.getInstance().getDatabaseSettingsLocaleAndTimezone();
		ZonedDateTime zdt =
			timestamp.toLocalDateTime().atZone(ZoneId.of(localeAndTimezone.get(1)))
				.withZoneSameInstant(ZoneId.of("UTC"));

		return Long.parseLong(zdt.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
	}

	public static long fromTimestampToLongForMobile(Timestamp timestamp, MobileAppCode mobileAppCode,
		double mobileAppVersion)
	{
		return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? convertTimestampToZonedDateTimeUtcLong(timestamp)
			: ABSDateUtils.fromTimestampToLong(timestamp);
	}

	public static ZonedDateTime fromLongUtcToZonedDateTime(long zonedDateTimeLong)
	{
		// 0 and -999 return null instead of being parsed.
		if (zonedDateTimeLong != 0 && zonedDateTimeLong != -999)
		{
			ArrayList<String> localeAndTimezone = AppServer.getInstance().getDatabaseSettingsLocaleAndTimezone();

			// Inverse of the UTC packing: the digits must parse as yyyyMMddHHmmss or the parse
			// throws, and the result is expressed in the database zone.
			return LocalDateTime.parse(String.valueOf(zonedDateTimeLong),
				DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).atZone(ZoneId.of("UTC"))
				.withZoneSameInstant(ZoneId.of(localeAndTimezone.get(1)));
		}
		return null;
	}

	public static Timestamp fromLongZonedDateTimeToTimestamp(long zonedDateTimeLong)
	{
		if (zonedDateTimeLong != 0 && zonedDateTimeLong != -999)
		{
			ZonedDateTime zonedDateTime = fromLongUtcToZonedDateTime(zonedDateTimeLong);
			if (zonedDateTime != null)
			{
				// toLocalDateTime drops the zone, so the timestamp carries the wall time of the
				// database zone.
				return Timestamp.valueOf(zonedDateTime.toLocalDateTime());
			}
			return null;
		}
		return null;
	}

	public static Timestamp fromLongToTimestampForMobile(long timestampLong, MobileAppCode mobileAppCode,
		double mobileAppVersion)
	{
		return useDateTimeAPI(
			mobileAppCode, mobileAppVersion) ? fromLongZonedDateTimeToTimestamp(timestampLong)
				: ABSDateUtils.fromLongToTimestamp(timestampLong);
	}

	public static Date fromLongLocalDateToDateForMobile(long date, MobileAppCode mobileAppCode, double mobileAppVersion)
	{
		return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? Date.valueOf(ABSDateUtils.fromLongToLocaleDate(date))
			: ABSDateUtils.fromLongToDate(date);
	}

	public static Date fromLongLocalDateTimeToDateForMobile(long localDateTimeLong, MobileAppCode mobileAppCode,
		double mobileAppVersion)
	{
		// The shared decoder is called first so that 0 and -999 give null; on the legacy path the
		// original long is then converted a second time through fromLongToTimestamp.
		LocalDateTime localDateTime =
			fromLongToLocalDateTimeForMobile(localDateTimeLong, mobileAppCode, mobileAppVersion);
		if (localDateTime == null)
		{
			return null;
		}

		// The newer path keeps only the date part, while the legacy path builds the Date from the
		// full timestamp's milliseconds.
		return useDateTimeAPI(
			mobileAppCode, mobileAppVersion) ? Date.valueOf(localDateTime.toLocalDate())
				: new Date(ABSDateUtils.fromLongToTimestamp(localDateTimeLong).getTime());
	}

	/**
	 * Same UTC packing as convertTimestampToZonedDateTimeUtcLong, starting from a LocalDateTime;
	 * null gives -999.
	 */
	public static long fromLocalDateTimeToUtcLong(LocalDateTime localDateTime)
	{
		if (localDateTime == null)
		{
			return (long) -999;
		}
		ArrayList<String> localeAndTimezone = AppServer.getInstance().getDatabaseSettingsLocaleAndTimezone();
		ZonedDateTime zdt =
			localDateTime.atZone(ZoneId.of(localeAndTimezone.get(1))).withZoneSameInstant(ZoneId.of("UTC"));

		return Long.parseLong(zdt.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
	}

	public static long fromLocalDateTimeToLongForMobile(LocalDateTime localDateTime, MobileAppCode mobileAppCode,
		double mobileAppVersion)
	{
		return useDateTimeAPI(mobileAppCode,
			mobileAppVersion) ? fromLocalDateTimeToUtcLong(localDateTime) : ABSDateUtils
				.fromTimestampToLong(localDateTime != null ? Timestamp.valueOf(localDateTime) : null);
	}

	public static long fromLocalDateToLongForMobile(LocalDate localDate, MobileAppCode mobileAppCode,
		double mobileAppVersion)
	{
		return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? ABSDateUtils.fromLocalDateToLong(localDate)
			: ABSDateUtils.fromDateToLong(localDate != null ? Date.valueOf(localDate) : null);
	}

	public static LocalDateTime fromLongToLocalDateTimeForMobile(Long localDateTime, MobileAppCode mobileAppCode,
		double mobileAppVersion)
	{
		// The boxed Long allows null; null, 0 and -999 all return null.
		if (localDateTime == null || localDateTime == 0 || localDateTime == -999)
		{
			return null;
		}
		LocalDateTime dateTime = null;
		if (useDateTimeAPI(mobileAppCode, mobileAppVersion))
		{
			// More than eight digits, such as a 14-digit yyyyMMddHHmmss value, is decoded as a UTC
			// date-time; eight digits or fewer are handled as date-only and set to midnight.
			if (String.valueOf(localDateTime).length() > 8)
			{
				ZonedDateTime zonedDateTime = fromLongUtcToZonedDateTime(localDateTime);
				if (zonedDateTime != null)
				{
					dateTime = zonedDateTime.toLocalDateTime();
				}
			}
			else
			{ // date-only value without a time part
				dateTime = ABSDateUtils.fromLongToLocaleDate(localDateTime).atStartOfDay();
			}
		}
		// The legacy converters run when the app does not use the newer path or when that path
		// produced no value, with the same eight-digit split.
		if (!useDateTimeAPI(mobileAppCode, mobileAppVersion) || dateTime == null)
		{
			if (String.valueOf(localDateTime).length() > 8)
			{
				dateTime = ABSDateUtils.fromLongToTimestamp(localDateTime).toLocalDateTime();
			}
			else
			{
				dateTime = ABSDateUtils.fromLongToDate(localDateTime).toLocalDate().atStartOfDay();
			}
		}
		return dateTime;
	}
	
	/**
	 * Converts a long date or date-time to a LocalDateTime without the time
	 * 
	 * @param localDateTime
	 * @param mobileAppCode
	 * @param mobileAppVersion
	 * @return
	 */
	public static LocalDateTime fromLongToLocalDateTimeNoTimeForMobile(long localDateTime, MobileAppCode mobileAppCode,
			double mobileAppVersion)
	{
		// The long is boxed into the Long parameter, so 0 and -999 still give null here.
		LocalDateTime lDateTime = fromLongToLocalDateTimeForMobile(localDateTime, mobileAppCode, mobileAppVersion);
		
		return lDateTime != null ? lDateTime.toLocalDate().atStartOfDay() : null;
	}

	private static boolean useDateTimeAPI(MobileAppCode mobileAppCode, double mobileAppVersion)
	{
		// mobileAppCode must be non-null, because switching on a null enum throws
		// NullPointerException. Only RA with version 1014 or higher uses the newer encoding; every
		// other code uses the legacy one.
		switch (mobileAppCode)
		{
			case RA :
				return mobileAppVersion >= 1014;
			default :
				return false;
		}
	}
}
