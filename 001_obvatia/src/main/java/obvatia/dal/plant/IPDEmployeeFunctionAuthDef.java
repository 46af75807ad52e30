/*
 * Declares only one check and does not extend IPersistenceDelegate, so it inherits no generic
 * operations.
 */
package obvatia.dal.plant;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for EmployeeFunctionAuthDef.
 */
public interface IPDEmployeeFunctionAuthDef
{
	boolean existsEFADWithSameStartDate(Object startDate, long efaID) throws ServerArchipelException;
}
