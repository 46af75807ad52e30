package obvatia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: padding for fixed-width logs and files, locales, formats.
 */
public final class ABSStringUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+'-]+@[\\w.-]+\\.[A-Za-z]{2,}$");

	private ABSStringUtils() {
	}

	/** The text padded on the right with the character, or cut, to the length. */
	public static String rightPad(String text, int length, char c) {
		// Null is padded like empty text, so the result is all fill characters.
		String s = text == null ? "" : text;
		if (s.length() >= length) {
			// Longer text keeps its start: rightPad("abcdef", 4, ' ') gives "abcd".
			return s.substring(0, length);
		}
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < length) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Same as rightPad.
	 */
	public static String RightPad(String text, int length, char c) {
		return rightPad(text, length, c);
	}

	/** The text padded on the left with the character, or cut, to the length. */
	public static String LeftPad(String text, int length, char c) {
		// Null is padded like empty text.
		String s = text == null ? "" : text;
		if (s.length() >= length) {
			// Longer text keeps its end: LeftPad("12345", 3, '0') gives "345"; LeftPad("7", 3,
			// '0') gives "007".
			return s.substring(s.length() - length);
		}
		StringBuilder sb = new StringBuilder();
		while (sb.length() + s.length() < length) {
			sb.append(c);
		}
		return sb.append(s).toString();
	}

	/** The text padded on the left with blanks, or cut, to the length. */
	public static String LeftPad(String text, int length) {
		return LeftPad(text, length, ' ');
	}

	public static void concatenateStringsToStringBuilder(StringBuilder sb, String... strings) {
		for (String s : strings) {
			sb.append(s);
		}
	}

	/** The locale of a language code such as "en", "nl" or "en_US". */
	public static Locale getLocale(String languageCode) {
		if (languageCode == null || languageCode.isEmpty()) {
			return Locale.getDefault();
		}
		// Splits on _ or -, so "en-us" and "en_US" both give en_US; any third part is ignored.
		String[] parts = languageCode.split("[_-]");
		return parts.length > 1 ? new Locale(parts[0].toLowerCase(), parts[1].toUpperCase()) : new Locale(parts[0].toLowerCase());
	}

	public static String getABSDateFormatted(Locale locale, java.util.Date date) {
		// A null date gives ""; the SHORT style follows the locale.
		return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
	}

	public static boolean isEmpty(String s) {
		// Text of blanks only also counts as empty.
		return s == null || s.trim().isEmpty();
	}

	/** yyyyMMdd_HHmmss, for file names. */
	public static String getTimestampToString(Timestamp ts) {
		// A new SimpleDateFormat per call, since one instance is not safe to share between
		// threads.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(ts);
	}

	/** One-digit numbers get a leading zero. */
	public static String fill2chars(String s) {
		// Only length 1 gets the zero: "7" gives "07", "12" and null come back unchanged.
		return s != null && s.length() == 1 ? "0" + s : s;
	}

	/**
	 * The current thread's stack as text.
	 * @param skip frames to leave out at the top (-1 for none besides this method)
	 * @param max the number of frames to show, 0 for all
	 */
	public static String getPrintStackTrace(int skip, int max) {
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Frame 0 is Thread.getStackTrace and frame 1 this method, so 2 is the caller; skip 0 and
		// -1 both start there, skip 1 one frame further out.
		int from = Math.max(2, 2 + skip);
		// max 0 prints every frame; max 3 with skip 0 prints frames 2 to 4.
		for (int i = from; i < st.length && (max == 0 || i < from + max); i++) {
			pw.println("\tat " + st[i]);
		}
		pw.flush();
		return sw.toString();
	}

	/** The Java charset name of the numeric setting EXPORTCHARSET: 1 ANSI (windows-1252), 2 ISO-8859-1, else UTF-8. */
	public static String getCharsetForSystemSetting(int setting) {
		// Any other number, 0 included, gives UTF-8.
		return setting == 1 ? "windows-1252" : setting == 2 ? "ISO-8859-1" : "UTF-8";
	}

	/** The Java charset name of a file-encoding system setting value ("UTF8", "ANSI"...). */
	public static String getCharsetForSystemSetting(String setting) {
		if (setting == null || setting.trim().isEmpty()) {
			return "UTF-8";
		}
		// Matched after trimming and ignoring case; other names are returned trimmed, for Java to
		// resolve.
		switch (setting.trim().toUpperCase()) {
		case "UTF8":
		case "UTF-8":
			return "UTF-8";
		case "ANSI":
		case "WINDOWS-1252":
		case "CP1252":
			return "windows-1252";
		case "ASCII":
			return "US-ASCII";
		default:
			return setting.trim();
		}
	}

	public static boolean isValidEmail(String email) {
		// Blanks around the address are ignored.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean containsJustDigits(String s) {
		// Character.isDigit accepts any Unicode digit, not just 0-9; empty text gives false.
		return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit);
	}

	/** Compares two strings, null before any text. */
	public static int compareStrings(String s1, String s2) {
		if (s1 == null || s2 == null) {
			// Null sorts first and two nulls are equal; texts compare case-sensitively.
			return s1 == s2 ? 0 : s1 == null ? -1 : 1;
		}
		return s1.compareTo(s2);
	}
}
