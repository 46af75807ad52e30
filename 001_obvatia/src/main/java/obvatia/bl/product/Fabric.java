/*
 * Persistent record for a fabric with its code, company and name, and a flag for emblem use. It
 * extends PersistentObjectDesc rather than the plain base.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * Fabric business object.
 */
public class Fabric extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String company;
	private String name;
	/**
	 * A plain boolean flag, false on a new object until it is set.
	 */
	private boolean usedForEmblem;

	public Fabric()
	{
		super();
	}

	public Fabric(long id)
	{
		super(id);
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getCompany()
	{
		return company;
	}

	public void setCompany(String company)
	{
		this.company = company;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isUsedForEmblem()
	{
		return usedForEmblem;
	}

	public void setUsedForEmblem(boolean usedForEmblem)
	{
		this.usedForEmblem = usedForEmblem;
	}

}
