/*
 * Holds an employee's database id, employee number and name. Both numbers are longs starting at 0,
 * so an employee number that was never set cannot be told apart from the number 0.
 */
package obvatia.dto.plant;

import java.io.Serializable;

/**
 * DTOEmployee data transfer object.
 */
public class DTOEmployee implements Serializable
{
	private static final long serialVersionUID = 1L;
	private long employeeID;
	private long employeeNumber;
	private String name;

	public long getEmployeeID()
	{
		return employeeID;
	}

	public void setEmployeeID(long employeeID)
	{
		this.employeeID = employeeID;
	}

	public long getEmployeeNumber()
	{
		return employeeNumber;
	}

	public void setEmployeeNumber(long employeeNumber)
	{
		this.employeeNumber = employeeNumber;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
