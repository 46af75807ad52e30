/*
 * Persists the districts of plants, with removal and route checks addressed by district id and
 * plant id.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.DistrictPlant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for DistrictPlant.
 */
public interface IPDDistrictPlant extends IPersistenceDelegate<DistrictPlant>
{
	/**
	 * Both ids are taken, so the district is removed only from that plant.
	 */
	void removeDistrictPlant(long id, long plantID) throws ServerArchipelException;

	boolean checkExistRoute(long id, long plantID) throws ServerArchipelException;

	/**
	 * Selects by business unit rather than plant and returns a raw ArrayList.
	 */
	ArrayList getDistrictPlantsForBU(long buID) throws ServerArchipelException;
}
