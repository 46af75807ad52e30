/*
 * Persistent record for a form layout, with a code and a type kept as free strings and read or
 * written through plain accessors.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * FormLayout business object.
 */
public class FormLayout extends PersistentObject
{
	private static final long serialVersionUID = 1L;
	private String code;
	/**
	 * The type is an unchecked String; any value is accepted.
	 */
	private String type;

	public FormLayout()
	{
		super();
	}

	public FormLayout(long id)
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

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
