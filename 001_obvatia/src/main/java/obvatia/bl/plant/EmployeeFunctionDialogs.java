/*
 * Persistent link record that pairs an EmployeeFunction with a Dialogs entry from the application
 * access package. Both ends can be set and read, and neither setter checks its argument.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;

/**
 * EmployeeFunctionDialogs business object.
 */
public class EmployeeFunctionDialogs extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * One Dialogs reference per record, so an employee function linked to several dialogs needs
	 * several of these records.
	 */
	private Dialogs dialogs;
	private EmployeeFunction employeeFunction;

	public EmployeeFunctionDialogs()
	{
		super();
	}

	public EmployeeFunctionDialogs(long id)
	{
		super(id);
	}

	public void setDialogs(Dialogs dialogs)
	{
		this.dialogs = dialogs;
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction)
	{
		this.employeeFunction = employeeFunction;
	}

	public Dialogs getDialogs()
	{
		return dialogs;
	}

	public EmployeeFunction getEmployeeFunction()
	{
		return employeeFunction;
	}
}
