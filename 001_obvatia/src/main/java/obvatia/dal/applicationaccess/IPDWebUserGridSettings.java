/*
 * Adds to the WebUserGridSettings delegate one lookup of the settings by web user id and page
 * name.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserGridSettings;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of WebUserGridSettings.
 */
public interface IPDWebUserGridSettings extends IPersistenceDelegate<WebUserGridSettings> {

	WebUserGridSettings getByWebUserIDAndPage(long webUserID, String page) throws ServerArchipelException;
}
