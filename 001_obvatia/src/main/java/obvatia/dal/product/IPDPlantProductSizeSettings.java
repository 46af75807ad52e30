/*
 * Declares the size-level counterpart of the plant product settings: a per-plant read filtered by
 * SelectionCriteria, a bulk save of raw lines, and a copy from one plant to another governed by an
 * int copyType.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for PlantProductSizeSettings.
 */
public interface IPDPlantProductSizeSettings
{
	ArrayList getAllProductSizesForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException;

	void saveAllPlantProductSizeSettings(ArrayList lines) throws ServerArchipelException;

	void copyPlantSizeSettings(long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException;
}
