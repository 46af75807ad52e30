/*
 * A persistent object that carries only its identity; both constructors just pass on to
 * PersistentObject.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * SortingColor business object.
 */
public class SortingColor extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public SortingColor()
	{
		super();
	}

	public SortingColor(long id)
	{
		super(id);
	}

}
