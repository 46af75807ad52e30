/*
 * Extends the generic delegate for InternalBUActivities with two typed lookups: one keyed by
 * activity and business unit ids, one returning plants.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.plant.InternalBUActivities;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for InternalBUActivities.
 */
public interface IPDInternalBUActivities extends IPersistenceDelegate<InternalBUActivities>
{
	ArrayList<InternalBUActivities> getAllInternalBUActivitiesForActivityAndBU(long activityID, long buID) throws ServerArchipelException;

	/**
	 * Returns a List of Plant rather than of InternalBUActivities, keyed by a single business unit
	 * id.
	 */
	List<Plant> getPlantListForInternalProcessingBusinessUnitID(long internalProcessingBUId) throws ServerArchipelException;
}
