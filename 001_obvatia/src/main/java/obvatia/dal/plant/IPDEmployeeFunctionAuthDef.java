package obvatia.dal.plant;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for EmployeeFunctionAuthDef.
 */
public interface IPDEmployeeFunctionAuthDef
{
	boolean existsEFADWithSameStartDate(Object p1, long efaID) throws ServerArchipelException;
}
