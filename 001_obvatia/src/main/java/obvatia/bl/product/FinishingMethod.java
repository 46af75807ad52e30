/*
 * Persistent record for a finishing method: a code, an integer price factor, a flag and a char
 * dbFlag. It extends PersistentObjectDesc, which holds the descriptions.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * FinishingMethod business object.
 */
public class FinishingMethod extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Held as an int, so it cannot carry fractional factors.
	 */
	private int priceFactor;
	/**
	 * A plain boolean, false on a new object until it is set.
	 */
	private boolean productFinishingMethodDefined;
	/**
	 * A char that starts as the zero character on a new object until it is set.
	 */
	private char dbFlag;

	public FinishingMethod()
	{
		super();
	}

	public FinishingMethod(long id)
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

	public int getPriceFactor()
	{
		return priceFactor;
	}

	public void setPriceFactor(int priceFactor)
	{
		this.priceFactor = priceFactor;
	}

	public boolean isProductFinishingMethodDefined()
	{
		return productFinishingMethodDefined;
	}

	public void setProductFinishingMethodDefined(boolean productFinishingMethodDefined)
	{
		this.productFinishingMethodDefined = productFinishingMethodDefined;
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
