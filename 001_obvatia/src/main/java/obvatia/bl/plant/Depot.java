/*
 * Persistent object holding a code and the plant it belongs to, both mutable without checks; the
 * constructors defer to the parent, optionally with an id.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * Depot business object.
 */
public class Depot extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;
	private Plant plant;

	public Depot()
	{
		super();
	}

	public Depot(long id)
	{
		super(id);
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public void setPlant(Plant plant)
	{
		this.plant = plant;
	}

	public Plant getPlant()
	{
		return plant;
	}
}
