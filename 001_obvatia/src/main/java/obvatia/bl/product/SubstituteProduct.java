/*
 * Holds one Product reference, read through getProduct; neither constructor sets it, so it starts
 * null.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * SubstituteProduct business object.
 */
public class SubstituteProduct extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private Product product;

	public SubstituteProduct()
	{
		super();
	}

	public SubstituteProduct(long id)
	{
		super(id);
	}

	public Product getProduct()
	{
		return product;
	}

}
