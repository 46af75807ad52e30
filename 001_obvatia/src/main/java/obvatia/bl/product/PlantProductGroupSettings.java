/*
 * Pairs a plant with a product group as a persisted record. Both links start null after either
 * constructor and change only through the setters; the long constructor passes the ID on to the
 * superclass.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * PlantProductGroupSettings business object.
 */
public class PlantProductGroupSettings extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private Plant plant;
	private ProductGroup productGroup;

	public PlantProductGroupSettings()
	{
		super();
	}

	public PlantProductGroupSettings(long id)
	{
		super(id);
	}

	public Plant getPlant()
	{
		return plant;
	}

	public void setPlant(Plant plant)
	{
		this.plant = plant;
	}

	public ProductGroup getProductGroup()
	{
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup)
	{
		this.productGroup = productGroup;
	}

}
