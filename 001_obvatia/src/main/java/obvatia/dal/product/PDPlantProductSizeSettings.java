package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the settings of the product sizes in a plant (PLANTPRODUCTSIZESETTINGS);
 * a line is {product id, size id, active}.
 */
@Repository
public class PDPlantProductSizeSettings implements IPDPlantProductSizeSettings
{
	/** The plant's lines, with the plant's id as the fourth value. */
	@Override
	public ArrayList getAllProductSizesForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException
	{
		// PLANT_ID comes back fourth because saveAllPlantProductSizeSettings reads the plant from
		// line[3], so lines read here can be saved as they are.
		return new ArrayList<Object[]>(SqlRows.rows("select PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE, PLANT_ID from PLANTPRODUCTSIZESETTINGS where PLANT_ID = ?"
				+ " order by PRODUCT_ID, SIZEDEFINITION_ID", plantID));
	}

	/** Writes each line {product id, size id, active, plant id}. */
	@Override
	public void saveAllPlantProductSizeSettings(ArrayList lines) throws ServerArchipelException
	{
		for (Object o : lines)
		{
			Object[] line = (Object[]) o;
			// Deleting before inserting makes each line replace any row of the same product, size
			// and plant, so a line stored twice ends as one row.
			SqlRows.update("delete from PLANTPRODUCTSIZESETTINGS where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and PLANT_ID = ?", line[0], line[1], line[3]);
			SqlRows.update("insert into PLANTPRODUCTSIZESETTINGS (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE, PLANT_ID) values (?, ?, ?, ?)", line[0], line[1], line[2],
					line[3]);
		}
	}

	/** Copies the lines the target plant has none for. */
	@Override
	public void copyPlantSizeSettings(long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException
	{
		// Bound in text order: the target plant as the selected PLANT_ID value, the source plant,
		// then the target plant for the not exists test, which skips product and size pairs the
		// target already has.
		SqlRows.update("insert into PLANTPRODUCTSIZESETTINGS (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE, PLANT_ID) select F.PRODUCT_ID, F.SIZEDEFINITION_ID, F.ACTIVE, ?"
				+ " from PLANTPRODUCTSIZESETTINGS F where F.PLANT_ID = ? and not exists (select 1 from PLANTPRODUCTSIZESETTINGS T where T.PLANT_ID = ?"
				+ " and T.PRODUCT_ID = F.PRODUCT_ID and T.SIZEDEFINITION_ID = F.SIZEDEFINITION_ID)", toPlantID, fromPlantID, toPlantID);
	}
}
