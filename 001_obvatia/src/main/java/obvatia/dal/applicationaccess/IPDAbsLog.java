package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of AbsLog.
 */
public interface IPDAbsLog extends obvatia.dal.IPersistenceDelegate<obvatia.bl.applicationaccess.AbsLog> {

	String getColumnNameFromUserIndexes(String p0) throws ServerArchipelException;

	ArrayList<String> getDetailsForConstraintDescriptionLogging(String p0) throws ServerArchipelException;

	String getLatestLogForSysUserAndLogSource(String logSource) throws ServerArchipelException;

	String getReferencedTableNameForLogging(String p0) throws ServerArchipelException;

	String getTableNameFromUserIndexes(String p0) throws ServerArchipelException;
}
