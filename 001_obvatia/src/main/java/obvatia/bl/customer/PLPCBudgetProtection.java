/*
 * Budget protection settings for one product-list row. They are on/off flags for garment emblem,
 * loss, maintenance, repair and setup, a loss percentage, an MBYO percentage and an int price
 * component. Only the MBYO percentage has a setter; the other values are read-only through this
 * class.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Product-list row budget protection.
 */
public class PLPCBudgetProtection extends PersistentObject {

	private double mBYOPercentage;
	private boolean garmentEmblem;
	private boolean garmentLoss;
	private double garmentLossPercentage;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	private int priceComponent;

	public PLPCBudgetProtection() {
	}

	public PLPCBudgetProtection(long id) {
		super(id);
	}

	public boolean isGarmentEmblem() {
		return garmentEmblem;
	}

	public boolean isGarmentLoss() {
		return garmentLoss;
	}

	public double getGarmentLossPercentage() {
		return garmentLossPercentage;
	}

	public boolean isGarmentMaintenance() {
		return garmentMaintenance;
	}

	public boolean isGarmentRepair() {
		return garmentRepair;
	}

	public boolean isGarmentSetup() {
		return garmentSetup;
	}

	public double getMBYOPercentage() {
		return mBYOPercentage;
	}

	public void setMBYOPercentage(double mBYOPercentage) {
		this.mBYOPercentage = mBYOPercentage;
	}

	public int getPriceComponent() {
		return priceComponent;
	}
}
