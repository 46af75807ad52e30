/*
 * Holds only a code beside the identity it inherits from PersistentObject; the code starts null
 * and is never checked.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * WashingProcess business object.
 */
public class WashingProcess extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;


	public WashingProcess()
	{
		super();
	}

	public WashingProcess(long id)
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
