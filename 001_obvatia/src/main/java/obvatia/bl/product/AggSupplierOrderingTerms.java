/*
 * Persistent record with no fields of its own; all of its state lives in the PersistentObject
 * base.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * AggSupplierOrderingTerms business object.
 */
public class AggSupplierOrderingTerms extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public AggSupplierOrderingTerms()
	{
		super();
	}

	public AggSupplierOrderingTerms(long id)
	{
		super(id);
	}

}
