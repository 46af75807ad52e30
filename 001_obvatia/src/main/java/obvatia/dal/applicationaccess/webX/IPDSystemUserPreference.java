package obvatia.dal.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.Map;

/**
 * The web application preferences of the system users (table SYSTEMUSERPREFERENCE).
 */
public interface IPDSystemUserPreference extends IPersistenceDelegate<SystemUserPreference> {

	/** The user's preferences by name. */
	Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException;

	/**
	 * Updates an existing preference through store, so the preference must carry its ID.
	 */
	void storeInfo(SystemUserPreference preference) throws ServerArchipelException;
}
