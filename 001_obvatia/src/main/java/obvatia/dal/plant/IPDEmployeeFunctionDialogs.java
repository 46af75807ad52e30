/*
 * Extends the generic delegate for EmployeeFunctionDialogs with two operations: one returns
 * nothing and one returns a raw list.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.EmployeeFunctionDialogs;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for EmployeeFunctionDialogs.
 */
public interface IPDEmployeeFunctionDialogs extends IPersistenceDelegate<EmployeeFunctionDialogs>
{
	void fillDialogsPerEmployeeFunctionTable(long employeeFunctionID) throws ServerArchipelException;

	/**
	 * The element type of the returned raw ArrayList is not declared, so callers must cast each
	 * element.
	 */
	ArrayList getDialogsForNewEmployeeFunction(int p1) throws ServerArchipelException;
}
