package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * The system settings (table SYSTEMSETTING), per plant or as default rows without a plant.
 */
public interface IPDSystemSetting extends IPersistenceDelegate<SystemSetting> {

	/**
	 * Loads the setting by plant and name (its id need not be known); the plant's own row, else the default row.
	 */
	void loadInfo(SystemSetting systemSetting) throws ServerArchipelException;

	/**
	 * The plant's own rows and the default rows (flagged used-as-default); -1 for all rows.
	 */
	List<SystemSetting> getSystemSettings(long plantId) throws ServerArchipelException;

	/**
	 * Returns Plant objects rather than settings, unlike the other methods here.
	 */
	List<Plant> getDistinctPlantList() throws ServerArchipelException;
}
