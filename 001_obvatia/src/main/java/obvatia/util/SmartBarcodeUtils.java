package obvatia.util;

/**
 * Reads the fields of a smart barcode: a ten-character code printed on the garment that tells
 * where it goes. Layout: route number (positions 1-3), route day as ABS day number 1-7 (4),
 * sort sequence of the stop on the route (5-7), product sort group (8) and locker number (9-10).
 */
public final class SmartBarcodeUtils {

	/**
	 * The choices asked in turn when a smart barcode does not identify the item alone: the wearer
	 * employment, then the product and then the size of the wearer's inventory.
	 */
	public enum SelectionSteps {
		SELECT_WEARER_EMPLOYMENT, SELECT_WEARER_INVENTORY_PRODUCT, SELECT_WEARER_INVENTORY_SIZE
	}

	private SmartBarcodeUtils() {
	}

	public static String getRouteNumber(String idCode) {
		// Positions in the layout are 1-based and substring indexes 0-based, so positions 1-3 are
		// indexes 0 to 2. Every getter throws StringIndexOutOfBoundsException on a code shorter
		// than it needs.
		return idCode.substring(0, 3);
	}

	public static int getRouteDay(String idCode) {
		// Character.digit returns -1 for a non-digit, so a bad day character makes
		// validateRouteDay false rather than throwing.
		return Character.digit(idCode.charAt(3), 10);
	}

	public static long getSortSequence(String idCode) {
		// A sequence of "007" gives 7, but any non-digit in positions 5-7 throws
		// NumberFormatException.
		return Long.parseLong(idCode.substring(4, 7));
	}

	public static String getProductSortGroupCode(String idCode) {
		return idCode.substring(7, 8);
	}

	public static String getLockerNumber(String idCode) {
		// Needs all ten characters; the locker number keeps its leading zero, e.g. "05".
		return idCode.substring(8, 10);
	}

	/** Whether the route day in the barcode is the day of the route. */
	public static boolean validateRouteDay(String idCode, long routeDay) {
		return getRouteDay(idCode) == routeDay;
	}
}
