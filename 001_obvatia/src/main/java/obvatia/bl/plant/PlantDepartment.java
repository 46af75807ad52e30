/*
 * Persistent record for a plant department with a code, a description and its plant. It can also
 * point to another PlantDepartment as its workstation, set and read through plain accessors.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * PlantDepartment business object.
 */
public class PlantDepartment extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;
	private Plant plant;
	/**
	 * Refers to the same type, so departments can form a chain. Nothing here prevents a department
	 * from naming itself.
	 */
	private PlantDepartment workstation;
	private String description;

	public PlantDepartment()
	{
		super();
	}

	public PlantDepartment(long id)
	{
		super(id);
	}

	public String getCode()
	{
		return code;
	}

	public Plant getPlant()
	{
		return plant;
	}

	public PlantDepartment getWorkstation()
	{
		return workstation;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setPlant(Plant plant)
	{
		this.plant = plant;
	}

	public void setWorkstation(PlantDepartment workstation)
	{
		this.workstation = workstation;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
