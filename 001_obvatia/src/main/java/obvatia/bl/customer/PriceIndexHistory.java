/*
 * A persisted price index history entry with constructors and no fields of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Price index history.
 */
public class PriceIndexHistory extends PersistentObject {

	public PriceIndexHistory() {
	}

	public PriceIndexHistory(long id) {
		super(id);
	}

}
