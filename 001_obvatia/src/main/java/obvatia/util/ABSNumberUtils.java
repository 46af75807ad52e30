package obvatia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers: rounding of amounts and quantities, and lenient conversion of query results.
 */
public final class ABSNumberUtils {

	private static final double EPSILON = 0.0000001d;

	private ABSNumberUtils() {
	}

	/** Rounds half up to the number of decimals. */
	public static double round(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// NaN and infinities are returned as they are, since BigDecimal.valueOf throws on them.
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/** Rounds up to a whole number. */
	public static long roundUp(double value) {
		// The tolerance keeps float noise from adding a unit: 3.00000001 gives 3, 3.5 gives 4.
		return (long) Math.ceil(value - EPSILON);
	}

	/** Rounds a replacement quantity up to whole items, ignoring floating point noise. */
	public static long roundUpAutoReplQty(double quantity) {
		return (long) Math.ceil(quantity - EPSILON);
	}

	/** The smallest multiple of multiple that is at least value. */
	public static long getMultipleOfBiggerThan(long multiple, long value) {
		if (multiple <= 0) {
			return value;
		}
		// Multiple 6, value 13: (13 + 5) / 6 * 6 = 18; value 12 stays 12. A zero or negative
		// multiple returns value unchanged.
		return (value + multiple - 1) / multiple * multiple;
	}

	/** Compares two doubles with a small tolerance. */
	public static int compareDoubles(double d1, double d2) {
		// Values less than 1e-7 apart count as equal, so equality here is not transitive.
		return Math.abs(d1 - d2) < EPSILON ? 0 : d1 < d2 ? -1 : 1;
	}

	/** The value as an int (a number or a numeric string), or the default. */
	public static int toInt(Object value, int defaultValue) {
		// Values beyond the int range keep only their low 32 bits.
		return (int) toLong(value, defaultValue);
	}

	/** The value as a long (a number or a numeric string), or the default. */
	public static long toLong(Object value, long defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value != null) {
			try {
				// Decimals and exponents parse; the fraction is dropped, so "12.9" gives 12. A
				// non-numeric string gives the default.
				return new BigDecimal(value.toString().trim()).longValue();
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}
}
