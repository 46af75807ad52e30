/*
 * A persisted market segment with no fields of its own, only constructors.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Market segment.
 */
public class MarketSegment extends PersistentObject {

	public MarketSegment() {
	}

	public MarketSegment(long id) {
		super(id);
	}
}
