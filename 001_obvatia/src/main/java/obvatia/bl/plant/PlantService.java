package obvatia.bl.plant;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Guards the number sequences of a business unit: a generation (invoices, delivery notes, soil
 * tickets, work orders...) locks the sequence it draws from, so a second generation or a change
 * of the sequence cannot run at the same time.
 */
@Service
public class PlantService extends GenericService
{
	/**
	 * Static, so one lock set is shared by every instance in this JVM; ConcurrentHashMap makes
	 * adding and removing keys thread-safe.
	 */
	private static final Set<String> LOCKED = ConcurrentHashMap.newKeySet();

	private IPDPlant pdPlant;
	private IPDBusinessUnit pdBusinessUnit;

	private static String key(BusinessUnit bu, String sequenceName)
	{
		// A null unit maps to id 0 and the name is upper-cased, so "invoice" and "INVOICE" share a
		// lock. Example: id 12 and "invoice" give "12/INVOICE". A null sequenceName throws
		// NullPointerException.
		return (bu == null ? 0 : bu.getID()) + "/" + sequenceName.toUpperCase();
	}

	/**
	 * Locks the sequence of the business unit; fails when another generation holds it.
	 */
	public static void lockBUSequence(BusinessUnit bu, String sequenceName) throws ServerArchipelException
	{
		// add() checks and inserts in one atomic step, so exactly one of two racing callers gets
		// the lock.
		if (!LOCKED.add(key(bu, sequenceName)))
		{
			throw new ServerArchipelException("There is a generation running that uses " + sequenceName
					+ " of business unit " + (bu == null ? "" : bu.getCode()));
		}
	}

	/**
	 * Frees the sequence of the business unit.
	 */
	public static void unlockBUSequence(BusinessUnit bu, String sequenceName)
	{
		// Removing a key that is not held does nothing. A caller that skips this leaves the
		// sequence locked until the server restarts.
		LOCKED.remove(key(bu, sequenceName));
	}

	public static boolean isBUSequenceLocked(BusinessUnit bu, String sequenceName)
	{
		// Only a snapshot: the lock may be taken or freed right after this returns.
		return LOCKED.contains(key(bu, sequenceName));
	}

	/**
	 * Stores the plant with its image.
	 */
	public void updatePlant(PersistentObject plant) throws ServerArchipelException
	{
		// Throws ClassCastException when the object is not a Plant.
		pdPlant.store((Plant) plant);
	}

	/**
	 * Stores the business unit; with updateORLocations the OR stock that lay on its old sterile and
	 * non-sterile deposit locations is moved to the new ones.
	 */
	public void updateBusinessUnitAndORDepositLocations(BusinessUnit bu, String oldDepositLocationSterile,
			String oldDepositLocationNonSterile, boolean updateORLocations) throws ServerArchipelException
	{
		// bu already carries the new locations, so the old ones must come in as parameters. The
		// store runs before the stock moves.
		pdBusinessUnit.store(bu);
		if (updateORLocations)
		{
			pdBusinessUnit.updateORDepositLocation(bu.getID(), oldDepositLocationSterile, bu.getDepositLocationSterile());
			pdBusinessUnit.updateORDepositLocation(bu.getID(), oldDepositLocationNonSterile, bu.getDepositLocationNonSterile());
		}
	}
}
