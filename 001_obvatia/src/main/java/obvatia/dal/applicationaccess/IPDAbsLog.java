/*
 * Extends the generic persistence delegate of AbsLog with lookups keyed by a constraint name or a
 * log source, each returning plain strings rather than persistent objects and declaring
 * ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of AbsLog.
 */
public interface IPDAbsLog extends obvatia.dal.IPersistenceDelegate<obvatia.bl.applicationaccess.AbsLog> {

	String getColumnNameFromUserIndexes(String constraintName) throws ServerArchipelException;

	ArrayList<String> getDetailsForConstraintDescriptionLogging(String constraintName) throws ServerArchipelException;

	/**
	 * Only the log source is passed in.
	 */
	String getLatestLogForSysUserAndLogSource(String logSource) throws ServerArchipelException;

	String getReferencedTableNameForLogging(String constraintName) throws ServerArchipelException;

	String getTableNameFromUserIndexes(String constraintName) throws ServerArchipelException;
}
