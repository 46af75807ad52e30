package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * A group of sizes billed at one price; the standard group holds the sizes of no other group.
 */
public class SizeBillingGroup extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Nothing in this class keeps two groups from both being marked standard.
	 */
	private boolean standard;

	public SizeBillingGroup()
	{
		super();
	}

	public SizeBillingGroup(long id)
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

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isStandard()
	{
		return standard;
	}

	public void setStandard(boolean standard)
	{
		this.standard = standard;
	}
}
