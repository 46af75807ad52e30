package obvatia.bl.garment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import obvatia.bl.HelperService;
import obvatia.exceptions.ServerArchipelException;

/**
 * Helpers of the garment dispenser interfaces.
 */
public final class GarmentDispenserUtil {

	/** Date format of the dispenser files. */
	public static final String DATE_FORMAT = "yyyyMMddHHmmss";

	private GarmentDispenserUtil() {
	}

	/** The id of the customer's garment dispenser with the code, -1 when there is none. */
	public static long getIDForCustomerAndCode(long customerID, String code) throws ServerArchipelException {
		return HelperService.findIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", customerID, "CODE", code);
	}

	/** A date of a dispenser file: yyyyMMddHHmmss, or only its date part. */
	public static Date convertStringToDate(String dateString) throws ParseException {
		// A null string throws NullPointerException here; surrounding blanks are dropped before
		// the length test.
		String s = dateString.trim();
		// Up to 8 characters are read as yyyyMMdd, giving midnight of that day; anything longer
		// must match yyyyMMddHHmmss. The format is made per call because SimpleDateFormat must not
		// be shared between threads.
		SimpleDateFormat f = new SimpleDateFormat(s.length() <= 8 ? "yyyyMMdd" : DATE_FORMAT);
		// Non-lenient: a month 13 or a day 32 throws ParseException instead of rolling over into
		// the next month or year.
		f.setLenient(false);
		return f.parse(s);
	}
}
