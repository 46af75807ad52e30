/*
 * Holds eight independent yes/no switches for one distribution point: garment emblem, loss,
 * maintenance, repair and setup; material loss and maintenance; and mBYOProtection. Each flag
 * starts false, as boolean fields do, until its setter is called. DistributionPoint holds this
 * object through setDistributionPointBgProtection.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Distrib point bg protection.
 */
public class DistribPointBgProtection extends PersistentObject {

	private boolean garmentEmblem;
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	private boolean mBYOProtection;
	private boolean materialLoss;
	private boolean materialMaintenance;

	/**
	 * The no-argument constructor leaves the ID to whatever PersistentObject's own constructor
	 * sets, while the long form passes the given ID up.
	 */
	public DistribPointBgProtection() {
	}

	public DistribPointBgProtection(long id) {
		super(id);
	}

	public boolean isGarmentEmblem() {
		return garmentEmblem;
	}

	public void setGarmentEmblem(boolean garmentEmblem) {
		this.garmentEmblem = garmentEmblem;
	}

	public boolean isGarmentLoss() {
		return garmentLoss;
	}

	public void setGarmentLoss(boolean garmentLoss) {
		this.garmentLoss = garmentLoss;
	}

	public boolean isGarmentMaintenance() {
		return garmentMaintenance;
	}

	public void setGarmentMaintenance(boolean garmentMaintenance) {
		this.garmentMaintenance = garmentMaintenance;
	}

	public void setGarmentRepair(boolean garmentRepair) {
		this.garmentRepair = garmentRepair;
	}

	public boolean isGarmentSetup() {
		return garmentSetup;
	}

	public void setGarmentSetup(boolean garmentSetup) {
		this.garmentSetup = garmentSetup;
	}

	public void setMBYOProtection(boolean mBYOProtection) {
		this.mBYOProtection = mBYOProtection;
	}

	public void setMaterialLoss(boolean materialLoss) {
		this.materialLoss = materialLoss;
	}

	public void setMaterialMaintenance(boolean materialMaintenance) {
		this.materialMaintenance = materialMaintenance;
	}
}
