/*
 * Persistent record tying a code and description to an employee function and a plant. Code,
 * description and plant can be set and read back; the employee function can only be set.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * DistrictPlant business object.
 */
public class DistrictPlant extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private EmployeeFunction employeeFunction;
	private Plant plant;

	public DistrictPlant()
	{
		super();
	}

	/**
	 * Hands the identifier to the PersistentObject base so the record can be referred to by its id
	 * alone.
	 */
	public DistrictPlant(long id)
	{
		super(id);
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction)
	{
		this.employeeFunction = employeeFunction;
	}

	public void setPlant(Plant plant)
	{
		this.plant = plant;
	}

	public String getCode()
	{
		return code;
	}

	public String getDescription()
	{
		return description;
	}

	public Plant getPlant()
	{
		return plant;
	}
}
