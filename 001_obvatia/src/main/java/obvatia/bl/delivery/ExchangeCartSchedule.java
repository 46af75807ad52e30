package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Business object: exchange cart schedule.
 */
public class ExchangeCartSchedule extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ExchangeCartSchedule() {
	}

	public ExchangeCartSchedule(long id) {
		super(id);
	}

}
