/*
 * Maps per-plant product settings (minimum approval quantity, put-up type, active and clean-room
 * pair-scan flags) through the simple-table base and adds plant-wide work: listing, batch saving,
 * copying between plants, group-wide flag updates and lookups for one plant and product.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the settings of a product in a plant (PLANTPRODUCTSETTINGS).
 */
@Repository
public class PDPlantProductSettings extends SimpleTablePD<PlantProductSettings> implements IPDPlantProductSettings
{
	public PDPlantProductSettings()
	{
		// The order of these columns must match values() and the row indexes in fill(), which
		// start at row[1].
		super("PLANTPRODUCTSETTINGS", "PLANT_ID", "PRODUCT_ID", "MINAPPROVALQTY", "PUTUPTYPE", "ACTIVE", "CLEANROOMBATCHPAIRSCAN");
	}

	@Override
	protected Object[] values(PlantProductSettings pps)
	{
		return new Object[] {pps.getPlant(), pps.getProduct(), pps.getMinApprovalQty(), pps.getPutUpType(), pps.isActive(), pps.isCleanRoomBatchPairScan()};
	}

	@Override
	protected void fill(PlantProductSettings pps, Object[] row)
	{
		pps.setPlant(new Plant(SqlRows.toLong(row[1])));
		pps.setProduct(new Product(SqlRows.toLong(row[2])));
		pps.setMinApprovalQty((int) SqlRows.toLong(row[3]));
		pps.setPutUpType(SqlRows.str(row[4]));
		// Both flags are read through SqlRows.yes.
		pps.setActive(SqlRows.yes(row[5]));
		pps.setCleanRoomBatchPairScan(SqlRows.yes(row[6]));
	}

	@Override
	protected PlantProductSettings newPO(long id)
	{
		return new PlantProductSettings(id);
	}

	@Override
	public ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException
	{
		return list("where T.PLANT_ID = ? order by T.PRODUCT_ID", plantID);
	}

	/** Stores the lines changed (creating the new ones). */
	@Override
	public void saveAllPlantProductSettings(ArrayList lines) throws ServerArchipelException
	{
		for (Object o : lines)
		{
			PlantProductSettings pps = (PlantProductSettings) o;
			// An id of zero or less marks a line not yet stored; stored lines not flagged as
			// changed are skipped.
			if (pps.getID() <= 0)
				create(pps);
			else if (pps.isChangedForUpdate())
				store(pps);
		}
	}

	/** Copies the settings of the products the target plant has none for. */
	@Override
	public void copyPlantProductSettings(long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException
	{
		// Only products the target plant has no settings for are copied, so its existing settings
		// stay as they are.
		for (PlantProductSettings pps : list("where T.PLANT_ID = ? and T.PRODUCT_ID not in (select PRODUCT_ID from PLANTPRODUCTSETTINGS where PLANT_ID = ?)",
				fromPlantID, toPlantID))
		{
			// Resetting the id makes create() insert a new row instead of touching the source
			// plant's row.
			pps.setID(0);
			pps.setPlant(new Plant(toPlantID));
			create(pps);
		}
	}

	/** Sets the status and the clean room pair scan of the plant's products of the product group. */
	@Override
	public void updatePlantProduct(PlantProductSettings pps, long productGroupID, long plantID, boolean status, boolean crbPairScan) throws ServerArchipelException
	{
		// Changes every settings row of the plant whose product belongs to the group; products
		// without a settings row get none.
		SqlRows.update("update PLANTPRODUCTSETTINGS set ACTIVE = ?, CLEANROOMBATCHPAIRSCAN = ? where PLANT_ID = ?"
				+ " and PRODUCT_ID in (select PRODUCT_ID from PRODUCT where PRODUCTGROUP_ID = ?)", status, crbPairScan, plantID, productGroupID);
	}

	@Override
	public int getPlantProductPackingGroup(long plantID, long productID) throws ServerArchipelException
	{
		// PACKINGGROUP is not among the mapped columns, so it is read with its own query.
		return (int) SqlRows.longValue("select PACKINGGROUP from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ?", plantID, productID);
	}

	@Override
	public PlantProductSettings getUnique(long plantID, long productID) throws ServerArchipelException
	{
		// first() returns a single row, or null when the plant has no settings for the product.
		return first("where T.PLANT_ID = ? and T.PRODUCT_ID = ?", plantID, productID);
	}
}
