package obvatia.dal;

import org.apache.log4j.Logger;

/**
 * JDBC helpers.
 */
public final class DbUtils {

	private static final Logger log = Logger.getLogger(DbUtils.class);

	private DbUtils() {
	}

	/**
	 * Closes result sets and statements in the order given, ignoring nulls; a failure to close is
	 * only logged.
	 */
	public static void close(AutoCloseable... resources) {
		// A null array is allowed, as well as null elements.
		if (resources == null) {
			return;
		}
		for (AutoCloseable r : resources) {
			if (r == null) {
				continue;
			}
			try {
				r.close();
			} catch (Exception e) {
				log.warn("Could not close " + r, e);
			}
		}
	}
}
