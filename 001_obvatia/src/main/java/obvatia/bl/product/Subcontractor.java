/*
 * A persistent object with no fields of its own, built either empty or from an id.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Subcontractor business object.
 */
public class Subcontractor extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public Subcontractor()
	{
		super();
	}

	public Subcontractor(long id)
	{
		super(id);
	}

}
