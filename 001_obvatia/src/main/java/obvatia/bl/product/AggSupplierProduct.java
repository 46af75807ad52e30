/*
 * Persistent record with no fields beyond those of its PersistentObject base.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * AggSupplierProduct business object.
 */
public class AggSupplierProduct extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public AggSupplierProduct()
	{
		super();
	}

	public AggSupplierProduct(long id)
	{
		super(id);
	}

}
