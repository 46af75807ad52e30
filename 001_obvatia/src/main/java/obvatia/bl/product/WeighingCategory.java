/*
 * Holds a weighing category's code, an older code and the turnover group it is linked to, each set
 * and read as is. It extends PersistentObjectDesc rather than PersistentObject, as SizeDefinition
 * and TreatmentType do.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.TurnoverGroup;

/**
 * WeighingCategory business object.
 */
public class WeighingCategory extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String legacyWeighingCategoryCode;
	/**
	 * May be null; nothing here requires a turnover group.
	 */
	private TurnoverGroup turnoverGroup;

	public WeighingCategory()
	{
		super();
	}

	public WeighingCategory(long id)
	{
		super(id);
	}

	public String getCode()
	{
		return code;
	}

	public String getLegacyWeighingCategoryCode()
	{
		return legacyWeighingCategoryCode;
	}

	public TurnoverGroup getTurnoverGroup()
	{
		return turnoverGroup;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setLegacyWeighingCategoryCode(String legacyWeighingCategoryCode)
	{
		this.legacyWeighingCategoryCode = legacyWeighingCategoryCode;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup)
	{
		this.turnoverGroup = turnoverGroup;
	}
}
