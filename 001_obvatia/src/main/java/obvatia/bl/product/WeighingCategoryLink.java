package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * WeighingCategoryLink business object.
 */
public class WeighingCategoryLink extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	/**
	 * Adds no fields of its own beyond those inherited from PersistentObject.
	 */
	public WeighingCategoryLink()
	{
		super();
	}

	public WeighingCategoryLink(long id)
	{
		super(id);
	}

}
