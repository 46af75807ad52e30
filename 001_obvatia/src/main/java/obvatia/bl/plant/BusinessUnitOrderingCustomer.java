/*
 * A persistent object holding one EmployeeFunction, which this class lets callers set but not read
 * back.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * BusinessUnitOrderingCustomer business object.
 */
public class BusinessUnitOrderingCustomer extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private EmployeeFunction employeeFunction;

	public BusinessUnitOrderingCustomer()
	{
		super();
	}

	public BusinessUnitOrderingCustomer(long id)
	{
		super(id);
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction)
	{
		this.employeeFunction = employeeFunction;
	}

}
