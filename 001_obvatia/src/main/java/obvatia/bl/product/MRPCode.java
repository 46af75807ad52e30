/*
 * Persistent record for an MRP code, holding one code string.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * MRPCode business object.
 */
public class MRPCode extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;

	public MRPCode()
	{
		super();
	}

	public MRPCode(long id)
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
