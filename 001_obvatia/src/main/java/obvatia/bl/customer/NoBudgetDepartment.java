/*
 * A persisted no-budget department record with constructors and no fields of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * No budget department.
 */
public class NoBudgetDepartment extends PersistentObject {

	public NoBudgetDepartment() {
	}

	public NoBudgetDepartment(long id) {
		super(id);
	}

}
