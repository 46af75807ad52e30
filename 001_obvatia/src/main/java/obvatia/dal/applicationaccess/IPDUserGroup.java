package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of UserGroup.
 */
public interface IPDUserGroup {

	Object getUserGroupsForPlant(long p0) throws ServerArchipelException;
}
