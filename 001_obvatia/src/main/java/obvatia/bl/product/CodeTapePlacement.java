/*
 * Persistent record for a code tape placement: a code string plus whatever descriptions the
 * PersistentObjectDesc base holds.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * CodeTapePlacement business object.
 */
public class CodeTapePlacement extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;

	private String code;

	public CodeTapePlacement()
	{
		super();
	}

	public CodeTapePlacement(long id)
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
