/*
 * A persistent object with only an identity: it carries no fields beyond what PersistentObject
 * supplies.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * SizeDefinitionLink business object.
 */
public class SizeDefinitionLink extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public SizeDefinitionLink()
	{
		super();
	}

	public SizeDefinitionLink(long id)
	{
		super(id);
	}

}
