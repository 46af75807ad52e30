/*
 * Holds just a code behind an ID. ProductSize refers to one as its provision group.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * ProvisionGroup business object.
 */
public class ProvisionGroup extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;

	public ProvisionGroup()
	{
		super();
	}

	public ProvisionGroup(long id)
	{
		super(id);
	}

	public void setCode(String code)
	{
		this.code = code;
	}

}
