package obvatia.dal.x;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;

/**
 * Persistence of SystemUserWebGridSettings.
 */
public interface IPDSystemUserWebGridSettings extends IPersistenceDelegate<SystemUserWebGridSettings> {

	/** The grid settings the user saved for the page, or null. */
	SystemUserWebGridSettings findGridSettingsBySystemUserAndPage(long systemUserID, String component) throws ServerArchipelException;
}
