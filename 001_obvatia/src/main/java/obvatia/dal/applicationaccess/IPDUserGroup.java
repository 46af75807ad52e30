/*
 * Adds to the UserGroup delegate one query that returns the user groups of a plant id as an
 * ArrayList.
 */
package obvatia.dal.applicationaccess;

import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of UserGroup.
 */
public interface IPDUserGroup extends IPersistenceDelegate<obvatia.bl.applicationaccess.UserGroup> {

	java.util.ArrayList<obvatia.bl.applicationaccess.UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException;
}
