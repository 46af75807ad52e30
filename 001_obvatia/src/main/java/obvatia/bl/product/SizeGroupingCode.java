/*
 * Holds a code and a description for a size grouping, set through its two setters; it does nothing
 * beyond storing them.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * SizeGroupingCode business object.
 */
public class SizeGroupingCode extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public SizeGroupingCode()
	{
		super();
	}

	public SizeGroupingCode(long id)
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

}
