package obvatia.bl.customer;

import java.util.Iterator;
import obvatia.bl.PersistentObject;

/**
 * Season.
 */
public class Season extends PersistentObject {

	private Iterator<?> allWeeks;
	private String code;

	public Iterator<?> getAllWeeks() {
		return allWeeks;
	}

	public String getCode() {
		return code;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentSQItem.java:1033 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentSQItem.java:2183
	public boolean containsWeek(int p0) {
		return false;
	}
}
