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
	private PlantDepartment workstation;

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

}
