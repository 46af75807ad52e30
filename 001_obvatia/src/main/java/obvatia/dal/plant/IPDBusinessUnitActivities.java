/*
 * Persists the activities of business units. Single activities are addressed by activity id and
 * parent id, and whole sets are stored or loaded per business unit id.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for BusinessUnitActivities.
 */
public interface IPDBusinessUnitActivities extends IPersistenceDelegate<BusinessUnitActivities>
{
	void storeBusinessUnitActivities(BusinessUnitActivities activities, long parentID) throws ServerArchipelException;

	/**
	 * Returns the general PersistentObject type, so callers cast the result to use it as
	 * activities.
	 */
	PersistentObject loadBUA(long activityID, long parentID) throws ServerArchipelException;

	/**
	 * The raw ArrayList leaves the element type unchecked by the compiler.
	 */
	void storeAll(long buID, ArrayList allActivities) throws ServerArchipelException;

	/**
	 * The argument order is parent first, then id, the reverse of loadBUA.
	 */
	void removeBusinessUnitActivities(long parentID, long id) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so its elements must be cast.
	 */
	ArrayList loadAll(long buID) throws ServerArchipelException;

	ArrayList getAllBusinessUnitActivities(long businessUnitID) throws ServerArchipelException;
}
