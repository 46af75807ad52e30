package obvatia.dal.garment;

/**
 * SQProcessHelper: the settings of the status quo look-ups of an in-advance rent run (invoice business unit, invoice type and
 * invoice line subtypes per kind of look-up), prepared before the week loops and closed after them.
 */
public class SQProcessHelper {

	/** Per look-up (reference items or not, current week or previous records): invoice business unit, invoice type, subtypes. */
	private final java.util.Map<String, Object[]> inAdvanceLookups = new java.util.HashMap<>();

	public void prepareStatementsForInvInAdvance(long invoiceBusinessUnitID, int invoiceType, java.util.ArrayList<Integer> invoiceLineSubTypes,
			boolean useReferenceSQItems, boolean current) {
		// The subtypes are copied, so the caller may reuse or change its list afterwards;
		// preparing the same pair of flags again replaces the earlier settings.
		inAdvanceLookups.put(key(useReferenceSQItems, current), new Object[] {invoiceBusinessUnitID, invoiceType, new java.util.ArrayList<>(invoiceLineSubTypes)});
	}

	/** The prepared look-up's invoice business unit (-1: any), invoice type and subtypes; null when not prepared. */
	public Object[] getInvInAdvanceLookup(boolean useReferenceSQItems, boolean current) {
		return inAdvanceLookups.get(key(useReferenceSQItems, current));
	}

	public void closeStatementsForInvInAdvance() {
		inAdvanceLookups.clear();
	}

	/**
	 * One key per pair of flags, e.g. reference items for previous records gives "true/false";
	 * there are four look-ups at most.
	 */
	private static String key(boolean useReferenceSQItems, boolean current) {
		return useReferenceSQItems + "/" + current;
	}
}
