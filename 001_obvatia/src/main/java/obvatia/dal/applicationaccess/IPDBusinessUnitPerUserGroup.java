/*
 * Persistence contract with two lookups keyed by system user id: a list of Long ids and a yes/no
 * check for one business unit.
 */
package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of BusinessUnitPerUserGroup.
 */
public interface IPDBusinessUnitPerUserGroup {

	java.util.List<Long> getPlantsForSystemUser(long sysUserID) throws ServerArchipelException;

	boolean isBusinessUnitDefinedForUser(long sysUserID, long businessUnitID) throws ServerArchipelException;
}
