package obvatia.dal.garment;

import java.sql.Timestamp;
import java.time.temporal.ChronoUnit;

/**
 * The database functions the garment part's SQL calls, registered in the schema (40_garment.sql)
 * as Java aliases: GETDATEDIFF.
 */
public final class GarmentDatabaseFunctions {

	private GarmentDatabaseFunctions() {
	}

	/** The days from the second date to the first (calendar days), null when either is not set. */
	public static Long getDateDiff(Timestamp to, Timestamp from) {
		if (to == null || from == null) {
			return null;
		}
		// Dates only, so the time of day is ignored: 10 March 23:59 to 11 March 00:01 gives 1. The
		// result is negative when to is before from.
		return ChronoUnit.DAYS.between(from.toLocalDateTime().toLocalDate(), to.toLocalDateTime().toLocalDate());
	}
}
