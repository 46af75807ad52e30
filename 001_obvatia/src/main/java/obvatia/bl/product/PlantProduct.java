/*
 * Links one plant to one product as a persistent pair. Both references are set and read only
 * through the accessors, with nothing checked, so either may be null.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * PlantProduct business object.
 */
public class PlantProduct extends PersistentObject
{
	private static final long serialVersionUID = 1L;
	private obvatia.bl.plant.Plant plant;
	private Product product;

	public PlantProduct()
	{
		super();
	}

	public PlantProduct(long id)
	{
		super(id);
	}

	public obvatia.bl.plant.Plant getPlant()
	{
		return plant;
	}

	public void setPlant(obvatia.bl.plant.Plant plant)
	{
		this.plant = plant;
	}

	public Product getProduct()
	{
		return product;
	}

	public void setProduct(Product product)
	{
		this.product = product;
	}
}
