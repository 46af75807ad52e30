package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * ProductModificationGroup business object.
 */
public class ProductModificationGroup extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	/**
	 * Has no fields of its own; all it holds comes from PersistentObject.
	 */
	public ProductModificationGroup()
	{
		super();
	}

	public ProductModificationGroup(long id)
	{
		super(id);
	}

}
