/*
 * Persistent record for a modification: its own code, the code of its group as a plain string, and
 * an inactive date. Each value has a plain getter and setter.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Modification business object.
 */
public class Modification extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String modificationCode;
	/**
	 * The group is referenced by its code string rather than by a ModificationGroup object.
	 */
	private String modificationGroupCode;
	/**
	 * A java.sql.Date, so it holds a day without a time of day.
	 */
	private java.sql.Date dateInactive;

	public Modification()
	{
		super();
	}

	public Modification(long id)
	{
		super(id);
	}

	public String getModificationCode()
	{
		return modificationCode;
	}

	public String getModificationGroupCode()
	{
		return modificationGroupCode;
	}

	public java.sql.Date getDateInactive()
	{
		return dateInactive;
	}

	public void setDateInactive(java.sql.Date dateInactive)
	{
		this.dateInactive = dateInactive;
	}

	public void setModificationCode(String modificationCode)
	{
		this.modificationCode = modificationCode;
	}

	public void setModificationGroupCode(String modificationGroupCode)
	{
		this.modificationGroupCode = modificationGroupCode;
	}
}
