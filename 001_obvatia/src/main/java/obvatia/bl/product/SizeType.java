package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * A size type: the set of size definitions (with their sequence) a product of this type can
 * have; the "*" size stands for all sizes.
 */
public class SizeType extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Starts as an empty list, but setSizeDefinitions can put null back, and that null is returned
	 * as it is.
	 */
	private List<SizeTypeSizeDefinition> sizeDefinitions = new ArrayList<SizeTypeSizeDefinition>();

	public SizeType()
	{
		super();
	}

	public SizeType(long id)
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

	/**
	 * The size definitions of the type; with withoutStar the "*" size is left out.
	 */
	public List<SizeTypeSizeDefinition> getSizeDefinitions(boolean withoutStar)
	{
		// Without the filter, the stored list itself is returned, so changes to it change this
		// size type. The filtered result is a new list.
		if (!withoutStar || sizeDefinitions == null)
			return sizeDefinitions;
		List<SizeTypeSizeDefinition> result = new ArrayList<SizeTypeSizeDefinition>();
		for (SizeTypeSizeDefinition sd : sizeDefinitions)
			if (!"*".equals(sd.getCode()))
				result.add(sd);
		return result;
	}

	public void setSizeDefinitions(List<SizeTypeSizeDefinition> sizeDefinitions)
	{
		this.sizeDefinitions = sizeDefinitions;
	}
}
