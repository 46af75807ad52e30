package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of BusinessUnitPerUserGroup.
 */
public interface IPDBusinessUnitPerUserGroup {

	Object getPlantsForSystemUser(long p0) throws ServerArchipelException;

	boolean isBusinessUnitDefinedForUser(long p0, long p1) throws ServerArchipelException;
}
