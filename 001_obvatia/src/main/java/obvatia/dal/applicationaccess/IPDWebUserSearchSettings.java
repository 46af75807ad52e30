package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of WebUserSearchSettings.
 */
public interface IPDWebUserSearchSettings extends IPersistenceDelegate<WebUserSearchSettings> {

	WebUserSearchSettings getByWebUserIDPageAndProperty(long p0, String p1, String p2) throws ServerArchipelException;
}
