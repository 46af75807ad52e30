/*
 * Persistent record for an activity, carrying only a code string on top of its PersistentObject
 * base.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Activity business object.
 */
public class Activity extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;

	public Activity()
	{
		super();
	}

	public Activity(long id)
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
}
