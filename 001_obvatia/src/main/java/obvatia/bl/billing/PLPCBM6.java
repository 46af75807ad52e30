/*
 * Persistent business object carrying one nullable weekly usage value; the id constructor only
 * sets the identifier through setID and leaves the usage null.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object PLPCBM6.
 */
public class PLPCBM6 extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PLPCBM6() {
	}

	public PLPCBM6(long id) {
		setID(id);
	}

	private Double weeklyUsage;

	public Double getWeeklyUsage() {
		return weeklyUsage;
	}

	public void setWeeklyUsage(Double weeklyUsage) {
		this.weeklyUsage = weeklyUsage;
	}
}
