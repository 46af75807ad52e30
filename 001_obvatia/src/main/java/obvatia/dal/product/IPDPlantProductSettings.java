/*
 * Extends the generic PlantProductSettings operations with per-plant reads, a bulk save and a copy
 * between plants. It also offers an update carrying group, status and pair-scan flags, a packing
 * group lookup and a unique fetch by plant and product.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.PlantProductSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for PlantProductSettings.
 */
public interface IPDPlantProductSettings extends IPersistenceDelegate<PlantProductSettings>
{
	ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The lines argument is a raw ArrayList, so element types are not checked at compile time.
	 */
	void saveAllPlantProductSettings(ArrayList lines) throws ServerArchipelException;

	/**
	 * copyType is a plain int, and this signature does not fix which values it accepts.
	 */
	void copyPlantProductSettings(long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException;

	void updatePlantProduct(PlantProductSettings pps, long productGroupID, long plantID, boolean status, boolean crbPairScan) throws ServerArchipelException;

	int getPlantProductPackingGroup(long plantID, long productID) throws ServerArchipelException;

	PlantProductSettings getUnique(long plantID, long productID) throws ServerArchipelException;
}
