package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * SupplierModel business object.
 */
public class SupplierModel extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	/**
	 * Has no fields of its own; all it holds comes from PersistentObject.
	 */
	public SupplierModel()
	{
		super();
	}

	public SupplierModel(long id)
	{
		super(id);
	}

}
