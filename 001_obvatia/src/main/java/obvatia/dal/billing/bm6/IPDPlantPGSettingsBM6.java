/*
 * Declares persistence for PlantPGSettingsBM6 records, and adds one create-or-store entry point to
 * the generic delegate operations.
 */
package obvatia.dal.billing.bm6;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.bm6.PlantPGSettingsBM6;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the PlantPGSettingsBM6 records.
 */
public interface IPDPlantPGSettingsBM6 extends IPersistenceDelegate<PlantPGSettingsBM6> {

	public void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException;

}
