/*
 * Extends the generic IPersistenceDelegate for EmployeeFunction with one query keyed by an
 * employee function id. Every method reports failures as ServerArchipelException.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for EmployeeFunction.
 */
public interface IPDEmployeeFunction extends IPersistenceDelegate<EmployeeFunction>
{
	ArrayList getRelatedEmployees(long employeeFunctionID, boolean onlyActiveEmployees) throws ServerArchipelException;
}
