package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * SizeBillingGroup business object.
 */
public class SizeBillingGroup extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public SizeBillingGroup()
	{
		super();
	}

	public SizeBillingGroup(long id)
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
