package obvatia.dal.product;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductGroupSettings;
import obvatia.bl.product.ProductGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the settings of a product group in a plant (PLANTPRODUCTGROUPSETTINGS),
 * one row per plant and product group.
 */
@Repository
public class PDPlantProductGroupSettings extends SimpleTablePD<PlantProductGroupSettings> implements IPDPlantProductGroupSettings
{
	public PDPlantProductGroupSettings()
	{
		// Column order matches values and fill; one row per plant and product group.
		super("PLANTPRODUCTGROUPSETTINGS", "PLANT_ID", "PRODUCTGROUP_ID");
	}

	@Override
	protected Object[] values(PlantProductGroupSettings o)
	{
		return new Object[] {o.getPlant(), o.getProductGroup()};
	}

	@Override
	protected void fill(PlantProductGroupSettings o, Object[] row)
	{
		o.setPlant(new Plant(SqlRows.toLong(row[1])));
		o.setProductGroup(new ProductGroup(SqlRows.toLong(row[2])));
	}

	@Override
	protected PlantProductGroupSettings newPO(long id)
	{
		return new PlantProductGroupSettings(id);
	}

	/** Takes the id of the row of the plant and product group; without one, an error only when it must exist. */
	@Override
	public void load(PlantProductGroupSettings settings, boolean mustExist) throws ServerArchipelException
	{
		// An id of 0 or less means no row, and the object's id is then left unchanged. The error
		// goes through the handler only when mustExist is set.
		long id = SqlRows.longValue("select PLANTPRODUCTGROUPSETTINGS_ID from PLANTPRODUCTGROUPSETTINGS where PLANT_ID = ? and PRODUCTGROUP_ID = ?",
				settings.getPlant().getID(), settings.getProductGroup().getID());
		if (id > 0)
			settings.setID(id);
		else if (mustExist)
			ExceptionHandlerServer.handle(new ServerArchipelException("No settings for the product group in the plant", ""));
	}

	/** One row per plant and product group: an existing one is replaced. */
	@Override
	protected void actionsBeforeCreatePO(PlantProductGroupSettings po) throws ServerArchipelException
	{
		// Deleting first keeps one row per plant and product group, so creating replaces any
		// existing row.
		SqlRows.update("delete from PLANTPRODUCTGROUPSETTINGS where PLANT_ID = ? and PRODUCTGROUP_ID = ?", po.getPlant().getID(), po.getProductGroup().getID());
	}
}
