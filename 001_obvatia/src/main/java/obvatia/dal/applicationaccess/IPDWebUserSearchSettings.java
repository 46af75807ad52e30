/*
 * Adds to the WebUserSearchSettings delegate one lookup of a setting by web user id, page name and
 * property name.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of WebUserSearchSettings.
 */
public interface IPDWebUserSearchSettings extends IPersistenceDelegate<WebUserSearchSettings> {

	WebUserSearchSettings getByWebUserIDPageAndProperty(long webUserID, String page, String property) throws ServerArchipelException;
}
