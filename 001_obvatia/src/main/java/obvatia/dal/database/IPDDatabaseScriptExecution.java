/*
 * Adds nothing to the generic persistence delegate contract for DatabaseScriptExecution objects.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.IPersistenceDelegate;

public interface IPDDatabaseScriptExecution extends IPersistenceDelegate<DatabaseScriptExecution> {
}
