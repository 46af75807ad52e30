package obvatia.bl.scan;

/**
 * Reads the lines of the shuttle (Kardex) import files: one record per line, fields separated by
 * semicolons, in the order of the shuttle export (customer number first, order type at 13).
 */
public final class ImportShuttleProcessServerUtils {

	public static final char SEPARATOR = ';';

	private ImportShuttleProcessServerUtils() {
	}

	/**
	 * The field at the given index (0 is the first), trimmed; an empty string when the line has
	 * fewer fields.
	 */
	public static String extractField(int index, String line) {
		if (line == null) {
			return "";
		}
		// For example, extractField(1, "A; B ;C") gives "B", and index 5 on that line gives "". A
		// negative index skips the loop and returns the first field.
		int start = 0;
		for (int i = 0; i < index; i++) {
			start = line.indexOf(SEPARATOR, start);
			if (start < 0) {
				return "";
			}
			// Moves past the separator, so the next search starts in the following field.
			start++;
		}
		// The last field runs to the end of the line, so a trailing ';' yields "" for the field
		// after it.
		int end = line.indexOf(SEPARATOR, start);
		return (end < 0 ? line.substring(start) : line.substring(start, end)).trim();
	}
}
