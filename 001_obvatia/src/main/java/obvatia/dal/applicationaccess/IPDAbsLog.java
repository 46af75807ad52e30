package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of AbsLog.
 */
public interface IPDAbsLog {

	String getColumnNameFromUserIndexes(String p0) throws ServerArchipelException;

	ArrayList<String> getDetailsForConstraintDescriptionLogging(String p0) throws ServerArchipelException;

	Object getLatestLogForSysUserAndLogSource(String p0) throws ServerArchipelException;

	String getReferencedTableNameForLogging(String p0) throws ServerArchipelException;

	String getTableNameFromUserIndexes(String p0) throws ServerArchipelException;
}
