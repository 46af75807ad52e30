package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of UserGroup.
 */
public interface IPDUserGroup {

	java.util.ArrayList<obvatia.bl.applicationaccess.UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException;
}
