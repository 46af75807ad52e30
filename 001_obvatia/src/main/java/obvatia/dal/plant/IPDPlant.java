/*
 * Extends the generic delegate for Plant with lookups keyed mostly by plant or business unit id.
 * Some return typed results and some return raw ArrayLists that callers must cast.
 */
package obvatia.dal.plant;

import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for Plant.
 */
public interface IPDPlant extends IPersistenceDelegate<Plant>
{
	String getPlantCodeByID(long id) throws ServerArchipelException;

	/**
	 * Returns a plant id as a long rather than a Plant object.
	 */
	long getPlantForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	/**
	 * The result is typed Object, so callers cast it themselves.
	 */
	Object creditSqueezeTGOfBU(long businessUnitID) throws ServerArchipelException;

	String getPlantCodeForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	ArrayList getInfoCollection(boolean headOffices) throws ServerArchipelException;

	/**
	 * This overload is typed as ArrayList<Plant>, while the boolean overload below returns a raw
	 * list.
	 */
	ArrayList<Plant> getCollectionPerSystemUser() throws ServerArchipelException;

	ArrayList getCollectionPerSystemUser(boolean checkforservicingBU) throws ServerArchipelException;

	ArrayList getPlantsForWebUserDialog() throws ServerArchipelException;

	DTOCode getPlantCodeAndNameByID(long plantID) throws ServerArchipelException;

	Timestamp getRemitBatchTimeLimitForPlantID(long plantID) throws ServerArchipelException;

	Plant getFirstPlant() throws ServerArchipelException;
}
