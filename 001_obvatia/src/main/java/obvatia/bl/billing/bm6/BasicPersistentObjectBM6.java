/*
 * Base class for the five BM6 level classes in this package; each subclass adds its level's own
 * references and a list of delivery-day entries. Each factor is kept as a nullable Double next to
 * a changed flag and a primitive default. This lets a caller tell an undefined factor (null) from
 * one set to zero, and mark which factors were edited.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

/**
 * The billing-method-6 factors that each level (product group, product, plant product group,
 * plant product, contract product) can define: a null factor is not defined on that level and is
 * taken from the next, more general level.
 */
public class BasicPersistentObjectBM6 extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A Double rather than a double, so the undefined state can be held as null.
	 */
	private Double inventoryMaintPerc;
	private Double oneOffPriceMultiplier;
	private Double dummyBillingMultiplier;
	private boolean changedInventoryMaintPerc;
	private boolean changedOneOffPriceMultiplier;
	/**
	 * The word Dummy comes first in this name, so its accessors are
	 * isDummyChangedBillingMultiplier and setDummyChangedBillingMultiplier.
	 */
	private boolean dummyChangedBillingMultiplier;
	/**
	 * Primitive defaults start at 0.0, and fillDefaultValues does not change them, so defaults set
	 * earlier survive a reset.
	 */
	private double defaultInventoryMaintPerc;
	private double defaultOneOffPriceMultiplier;
	private double defaultDummyBillingMultiplier;

	public BasicPersistentObjectBM6() {
	}

	/**
	 * Sets the ID through setID; the factors stay null and the dummy multiplier too, until
	 * fillDefaultValues gives it 1.
	 */
	public BasicPersistentObjectBM6(long id) {
		setID(id);
	}

	/** Clears the factors (not defined) and the changed flags; the dummy multiplier becomes 1. */
	public void fillDefaultValues() {
		inventoryMaintPerc = null;
		oneOffPriceMultiplier = null;
		// Unlike the other two factors, this one is reset to 1 instead of null, so after a reset
		// it reads as defined with a neutral multiplier.
		dummyBillingMultiplier = Double.valueOf(1);
		changedInventoryMaintPerc = false;
		changedOneOffPriceMultiplier = false;
		dummyChangedBillingMultiplier = false;
	}

	public Double getInventoryMaintPerc() {
		return inventoryMaintPerc;
	}

	public void setInventoryMaintPerc(Double inventoryMaintPerc) {
		this.inventoryMaintPerc = inventoryMaintPerc;
	}

	public Double getOneOffPriceMultiplier() {
		return oneOffPriceMultiplier;
	}

	public void setOneOffPriceMultiplier(Double oneOffPriceMultiplier) {
		this.oneOffPriceMultiplier = oneOffPriceMultiplier;
	}

	public Double getDummyBillingMultiplier() {
		return dummyBillingMultiplier;
	}

	public void setDummyBillingMultiplier(Double dummyBillingMultiplier) {
		this.dummyBillingMultiplier = dummyBillingMultiplier;
	}

	public boolean isChangedInventoryMaintPerc() {
		return changedInventoryMaintPerc;
	}

	public void setChangedInventoryMaintPerc(boolean changedInventoryMaintPerc) {
		this.changedInventoryMaintPerc = changedInventoryMaintPerc;
	}

	public boolean isChangedOneOffPriceMultiplier() {
		return changedOneOffPriceMultiplier;
	}

	public void setChangedOneOffPriceMultiplier(boolean changedOneOffPriceMultiplier) {
		this.changedOneOffPriceMultiplier = changedOneOffPriceMultiplier;
	}

	public boolean isDummyChangedBillingMultiplier() {
		return dummyChangedBillingMultiplier;
	}

	public void setDummyChangedBillingMultiplier(boolean dummyChangedBillingMultiplier) {
		this.dummyChangedBillingMultiplier = dummyChangedBillingMultiplier;
	}

	public double getDefaultInventoryMaintPerc() {
		return defaultInventoryMaintPerc;
	}

	public void setDefaultInventoryMaintPerc(double defaultInventoryMaintPerc) {
		this.defaultInventoryMaintPerc = defaultInventoryMaintPerc;
	}

	public double getDefaultOneOffPriceMultiplier() {
		return defaultOneOffPriceMultiplier;
	}

	public void setDefaultOneOffPriceMultiplier(double defaultOneOffPriceMultiplier) {
		this.defaultOneOffPriceMultiplier = defaultOneOffPriceMultiplier;
	}

	public double getDefaultDummyBillingMultiplier() {
		return defaultDummyBillingMultiplier;
	}

	public void setDefaultDummyBillingMultiplier(double defaultDummyBillingMultiplier) {
		this.defaultDummyBillingMultiplier = defaultDummyBillingMultiplier;
	}
}
