/*
 * Declares persistence for PlantProdSettingsBM6 records, and adds one create-or-store entry point
 * to the generic delegate operations.
 */
package obvatia.dal.billing.bm6;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.bm6.PlantProdSettingsBM6;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the PlantProdSettingsBM6 records.
 */
public interface IPDPlantProdSettingsBM6 extends IPersistenceDelegate<PlantProdSettingsBM6> {

	public void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 plantProdSettingsBM6) throws ServerArchipelException;

}
