/*
 * A persistent object that holds one EmployeeFunction, which can only be set because this class
 * has no getter for it.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * BUPreWashDaysDefinition business object.
 */
public class BUPreWashDaysDefinition extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private EmployeeFunction employeeFunction;

	public BUPreWashDaysDefinition()
	{
		super();
	}

	public BUPreWashDaysDefinition(long id)
	{
		super(id);
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction)
	{
		this.employeeFunction = employeeFunction;
	}

}
