package obvatia.bl.billing.bm6;

import obvatia.bl.customer.Day;

/**
 * Business object PlantProdSettingsBM6DelDays.
 */
public class PlantProdSettingsBM6DelDays extends BasicPersistentObjectBM6DelDays {

	private static final long serialVersionUID = 1L;

	private Day defaultLoadPercentPerDay;

	public Day getDefaultLoadPercentPerDay() {
		return defaultLoadPercentPerDay;
	}

	public void setDefaultLoadPercentPerDay(Day defaultLoadPercentPerDay) {
		this.defaultLoadPercentPerDay = defaultLoadPercentPerDay;
	}

	private double defaultCircInventoryMultiplier;
	private PlantProdSettingsBM6 plantProdSettingsBM6;

	public double getDefaultCircInventoryMultiplier() {
		return defaultCircInventoryMultiplier;
	}

	public void setDefaultCircInventoryMultiplier(double defaultCircInventoryMultiplier) {
		this.defaultCircInventoryMultiplier = defaultCircInventoryMultiplier;
	}

	public PlantProdSettingsBM6 getPlantProdSettingsBM6() {
		return plantProdSettingsBM6;
	}

	public void setPlantProdSettingsBM6(PlantProdSettingsBM6 plantProdSettingsBM6) {
		this.plantProdSettingsBM6 = plantProdSettingsBM6;
	}
}
