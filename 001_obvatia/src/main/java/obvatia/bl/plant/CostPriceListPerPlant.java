/*
 * A persistent object with only the id from PersistentObject.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * CostPriceListPerPlant business object.
 */
public class CostPriceListPerPlant extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public CostPriceListPerPlant()
	{
		super();
	}

	public CostPriceListPerPlant(long id)
	{
		super(id);
	}

}
