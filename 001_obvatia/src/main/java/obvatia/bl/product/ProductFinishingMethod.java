package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * ProductFinishingMethod business object.
 */
public class ProductFinishingMethod extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;
	private char dbFlag;

	public ProductFinishingMethod()
	{
		super();
	}

	public ProductFinishingMethod(long id)
	{
		super(id);
	}

	public String getCode()
	{
		return code;
	}

	public char getDbFlag()
	{
		return dbFlag;
	}

	public void setDbFlag(char dbFlag)
	{
		this.dbFlag = dbFlag;
	}
}
