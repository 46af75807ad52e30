/*
 * Carries only the identity handled by its superclass and declares no fields of its own.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * ProductLink business object.
 */
public class ProductLink extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public ProductLink()
	{
		super();
	}

	public ProductLink(long id)
	{
		super(id);
	}

}
