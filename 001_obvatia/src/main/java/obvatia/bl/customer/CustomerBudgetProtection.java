/*
 * Holds the budget protection of a customer: five garment flags and three percentages, all filled
 * at once by setCover and read through getters. The character dbFlag can be read, but no method in
 * this class sets it.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer budget protection.
 */
public class CustomerBudgetProtection extends PersistentObject {

	private char dbFlag;
	private boolean garmentEmblem;
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	private double mBYOPercentage;
	private double materialLossPercentage;
	private double materialMaintenancePercentage;

	public char getDbFlag() {
		return dbFlag;
	}

	public boolean isGarmentEmblem() {
		return garmentEmblem;
	}

	public boolean isGarmentLoss() {
		return garmentLoss;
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

	public double getMaterialLossPercentage() {
		return materialLossPercentage;
	}

	public double getMaterialMaintenancePercentage() {
		return materialMaintenancePercentage;
	}

	/** Fills the cover from a CUSTOMERBUDGETPROTECTION row (flags Y/N). */
	public void setCover(boolean garmentEmblem, boolean garmentLoss, boolean garmentMaintenance, boolean garmentRepair, boolean garmentSetup, double mBYOPercentage,
			double materialLossPercentage, double materialMaintenancePercentage) {
		// Each argument goes to the field of the same name, so callers must pass the Y/N flags and
		// percentages in this order. Two booleans swapped by a caller would go unnoticed, since
		// all five have the same type. dbFlag is left unchanged.
		this.garmentEmblem = garmentEmblem;
		this.garmentLoss = garmentLoss;
		this.garmentMaintenance = garmentMaintenance;
		this.garmentRepair = garmentRepair;
		this.garmentSetup = garmentSetup;
		this.mBYOPercentage = mBYOPercentage;
		this.materialLossPercentage = materialLossPercentage;
		this.materialMaintenancePercentage = materialMaintenancePercentage;
	}
}
