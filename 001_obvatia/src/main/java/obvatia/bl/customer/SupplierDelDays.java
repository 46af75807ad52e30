/*
 * A number of days tied to a supplier. The days can be both read and set, but the supplier can
 * only be set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

/**
 * Supplier del days.
 */
public class SupplierDelDays extends PersistentObject {

	private int days;
	private Supplier supplier;

	/**
	 * Passes the id to PersistentObject.
	 */
	public SupplierDelDays(long id) {
		super(id);
	}

	public SupplierDelDays() {
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
