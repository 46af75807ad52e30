package obvatia.dal.product;

import obvatia.bl.product.PlantProductGroupSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for PlantProductGroupSettings.
 */
public interface IPDPlantProductGroupSettings extends IPersistenceDelegate<PlantProductGroupSettings>
{
	/** Loads the settings of the object's plant and product group; with mustExist false a missing row leaves the object as it is. */
	void load(PlantProductGroupSettings settings, boolean mustExist) throws ServerArchipelException;

}
