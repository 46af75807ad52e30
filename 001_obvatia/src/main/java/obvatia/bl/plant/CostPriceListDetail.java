/*
 * A persistent object with only the id from PersistentObject.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * CostPriceListDetail business object.
 */
public class CostPriceListDetail extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public CostPriceListDetail()
	{
		super();
	}

	public CostPriceListDetail(long id)
	{
		super(id);
	}

}
