/*
 * Persistent record for an employee function that holds no fields beyond its PersistentObject
 * base.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * EmployeeFunction business object.
 */
public class EmployeeFunction extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public EmployeeFunction()
	{
		super();
	}

	public EmployeeFunction(long id)
	{
		super(id);
	}

}
