/*
 * Persists depots and lists them by system user, day, business unit or plant, plus an existence
 * check per plant.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.plant.Depot;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for Depot.
 */
public interface IPDDepot extends IPersistenceDelegate<Depot>
{
	/**
	 * Takes no arguments, so the user must come from the calling context.
	 */
	ArrayList getAllDepotsPerSystemUser() throws ServerArchipelException;

	/**
	 * isPackingDay selects which kind of day the day id refers to.
	 */
	ArrayList getAllDepotsForDay(long dayID, long plantID, boolean isPackingDay) throws ServerArchipelException;

	ArrayList getAllDepotsPerBU(long selectedBusinessUnitID) throws ServerArchipelException;

	/**
	 * Unlike the raw lists above, it is typed to Depot.
	 */
	ArrayList<Depot> getAllDepotsForManagedStockPlant(long plantID) throws ServerArchipelException;

	boolean existDepotsForPlant(long plantID) throws ServerArchipelException;

	/**
	 * Returns a List rather than an ArrayList, holding depots with minimum info.
	 */
	List<Depot> getAllDepotsMinimumInfoForSelectedPlant(long plantID) throws ServerArchipelException;
}
