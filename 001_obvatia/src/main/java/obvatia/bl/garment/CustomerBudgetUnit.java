package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * CustomerBudgetUnit business object.
 */
public class CustomerBudgetUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CustomerBudgetUnit() {
	}

	public CustomerBudgetUnit(long id) {
		super(id);
	}

}
