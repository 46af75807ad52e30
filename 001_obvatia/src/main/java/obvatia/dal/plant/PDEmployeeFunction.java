/*
 * Reads and writes employee functions through the generic table delegate. values returns an empty
 * array and fill sets nothing, so a function gets only its id through this class.
 * getRelatedEmployees lists the employees who hold a function and loads each one in turn.
 */
package obvatia.dal.plant;

import java.util.ArrayList;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for employee functions (EMPLOYEEFUNCTION).
 */
@Repository
public class PDEmployeeFunction extends SimpleTablePD<EmployeeFunction> implements IPDEmployeeFunction
{
	public PDEmployeeFunction()
	{
		super("EMPLOYEEFUNCTION");
	}

	@Override
	protected Object[] values(EmployeeFunction o)
	{
		return new Object[] {};
	}

	@Override
	protected void fill(EmployeeFunction o, Object[] row)
	{
	}

	@Override
	protected EmployeeFunction newPO(long id)
	{
		return new EmployeeFunction(id);
	}

	@Override
	public ArrayList getRelatedEmployees(long employeeFunctionID, boolean onlyActiveEmployees) throws ServerArchipelException
	{
		ArrayList<Employee> al = new ArrayList<Employee>();
		// DATEINACTIVE must be later than today for an employee to count as active. NVL turns a
		// missing date into 9999-12-31, so an employee with no date always passes. An employee
		// whose DATEINACTIVE is today is left out. Each id then takes its own genericLoadInfo
		// call.
		for (Long id : SqlRows.ids("select EMPLOYEE_ID from EMPLOYEE where EMPLOYEEFUNCTION_ID = ?" + (onlyActiveEmployees ? " and NVL(DATEINACTIVE, DATE '9999-12-31') > CURRENT_DATE" : "")
				+ " order by EMPLOYEENUMBER", employeeFunctionID))
			al.add(genericLoadInfo(new Employee(id)));
		return al;
	}
}
