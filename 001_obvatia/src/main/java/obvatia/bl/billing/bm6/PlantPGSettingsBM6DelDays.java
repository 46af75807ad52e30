/*
 * Delivery-day BM6 factors pointing back to their PlantPGSettingsBM6 parent. The parent's
 * delDaysPerWeek list and this back reference are set separately.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.customer.Day;

/**
 * Business object PlantPGSettingsBM6DelDays.
 */
public class PlantPGSettingsBM6DelDays extends BasicPersistentObjectBM6DelDays {

	private static final long serialVersionUID = 1L;

	private PlantPGSettingsBM6 plantPGSettingsBM6;

	public PlantPGSettingsBM6 getPlantPGSettingsBM6() {
		return plantPGSettingsBM6;
	}

	public void setPlantPGSettingsBM6(PlantPGSettingsBM6 plantPGSettingsBM6) {
		this.plantPGSettingsBM6 = plantPGSettingsBM6;
	}

}
