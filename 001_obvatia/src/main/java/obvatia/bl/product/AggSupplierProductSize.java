/*
 * Persistent record that adds nothing to its PersistentObject base except constructors.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * AggSupplierProductSize business object.
 */
public class AggSupplierProductSize extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public AggSupplierProductSize()
	{
		super();
	}

	public AggSupplierProductSize(long id)
	{
		super(id);
	}

}
