package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of DatabaseScript objects, adding a lookup of the active flag.
 */
public interface IPDDatabaseScript extends IPersistenceDelegate<DatabaseScript> {

	/** Whether the script with the id is active (false when there is none). */
	boolean getActiveScript(long databaseScriptID) throws ServerArchipelException;
}
