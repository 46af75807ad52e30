/*
 * A persistent object with only the id from PersistentObject.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * CostPriceList business object.
 */
public class CostPriceList extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public CostPriceList()
	{
		super();
	}

	public CostPriceList(long id)
	{
		super(id);
	}

}
