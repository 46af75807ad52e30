/*
 * Delivery-day BM6 factors pointing back to their PlantProdSettingsBM6 parent; nothing here keeps
 * that reference in step with the parent's delDaysPerWeek list.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.customer.Day;

/**
 * Business object PlantProdSettingsBM6DelDays.
 */
public class PlantProdSettingsBM6DelDays extends BasicPersistentObjectBM6DelDays {

	private static final long serialVersionUID = 1L;

	private PlantProdSettingsBM6 plantProdSettingsBM6;

	public PlantProdSettingsBM6 getPlantProdSettingsBM6() {
		return plantProdSettingsBM6;
	}

	public void setPlantProdSettingsBM6(PlantProdSettingsBM6 plantProdSettingsBM6) {
		this.plantProdSettingsBM6 = plantProdSettingsBM6;
	}
}
