/*
 * Base for the delivery-day entries of the BM6 levels; the four DelDays classes in this package
 * extend it. Each entry holds a deliveriesPerWeek count with a loadPercentPerDay and a
 * circInventoryMultiplier. Each of those has a changed flag and a default.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

/**
 * Business object BasicPersistentObjectBM6DelDays.
 */
public class BasicPersistentObjectBM6DelDays extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Double loadPercentPerDay;
	private boolean changedLoadPercPerDay;
	private Double circInventoryMultiplier;
	/**
	 * A primitive int, so every entry has a count, which is 0 until set.
	 */
	private int deliveriesPerWeek;
	private boolean changedCircInvMultiplier;
	/**
	 * Unlike in BasicPersistentObjectBM6, the defaults here are nullable Doubles, so a default can
	 * itself be absent.
	 */
	private Double defaultLoadPercentPerDay;
	private Double defaultCircInventoryMultiplier;

	public Double getLoadPercentPerDay() {
		return loadPercentPerDay;
	}

	public void setLoadPercentPerDay(Double loadPercentPerDay) {
		this.loadPercentPerDay = loadPercentPerDay;
	}

	public boolean isChangedLoadPercPerDay() {
		return changedLoadPercPerDay;
	}

	public void setChangedLoadPercPerDay(boolean changedLoadPercPerDay) {
		this.changedLoadPercPerDay = changedLoadPercPerDay;
	}

	public Double getCircInventoryMultiplier() {
		return circInventoryMultiplier;
	}

	public void setCircInventoryMultiplier(Double circInventoryMultiplier) {
		this.circInventoryMultiplier = circInventoryMultiplier;
	}

	/** Clears the delivery-day factors (not defined) and the changed flag. */
	public void fillDefaultValues() {
		// deliveriesPerWeek and both defaults are left untouched, so an entry keeps its count
		// after a reset.
		loadPercentPerDay = null;
		circInventoryMultiplier = null;
		changedLoadPercPerDay = false;
	}

	public int getDeliveriesPerWeek() {
		return deliveriesPerWeek;
	}

	public void setDeliveriesPerWeek(int deliveriesPerWeek) {
		this.deliveriesPerWeek = deliveriesPerWeek;
	}

	public boolean isChangedCircInvMultiplier() {
		return changedCircInvMultiplier;
	}

	public void setChangedCircInvMultiplier(boolean changedCircInvMultiplier) {
		this.changedCircInvMultiplier = changedCircInvMultiplier;
	}

	public Double getDefaultLoadPercentPerDay() {
		return defaultLoadPercentPerDay;
	}

	public void setDefaultLoadPercentPerDay(Double defaultLoadPercentPerDay) {
		this.defaultLoadPercentPerDay = defaultLoadPercentPerDay;
	}

	public Double getDefaultCircInventoryMultiplier() {
		return defaultCircInventoryMultiplier;
	}

	public void setDefaultCircInventoryMultiplier(Double defaultCircInventoryMultiplier) {
		this.defaultCircInventoryMultiplier = defaultCircInventoryMultiplier;
	}
}
