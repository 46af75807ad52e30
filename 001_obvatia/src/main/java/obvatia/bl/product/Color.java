package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Color business object.
 */
public class Color extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public Color()
	{
		super();
	}

	public Color(long id)
	{
		super(id);
	}

}
