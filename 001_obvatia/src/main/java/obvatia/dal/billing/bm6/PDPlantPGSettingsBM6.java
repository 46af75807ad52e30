/*
 * Persists the BM6 settings of a product group in a plant through the generic PDBM6Level base,
 * which gets the table, id column and two level columns from the constructor; this class only
 * binds and reads those two columns, starting at an index the base passes in.
 */
package obvatia.dal.billing.bm6;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.bm6.PlantPGSettingsBM6;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductGroup;
import obvatia.exceptions.ServerArchipelException;

/**
 * BM6 factors of a product group in a plant (table PLANTPGSETTINGSBM6).
 */
@Repository
public class PDPlantPGSettingsBM6 extends PDBM6Level<PlantPGSettingsBM6> implements IPDPlantPGSettingsBM6 {

	public PDPlantPGSettingsBM6() {
		// The level columns are product group then plant, and bindLevel and readLevel keep that
		// order at index and index + 1.
		super("PLANTPGSETTINGSBM6", "PLANTPGSETTINGSBM6_ID", true, "PRODUCTGROUP_ID", "PLANT_ID");
	}

	@Override
	protected void bindLevel(PreparedStatement stmt, int index, PlantPGSettingsBM6 po) throws SQLException {
		// Both the product group and the plant must be set before binding, because their ids are
		// read directly.
		stmt.setLong(index, po.getProductGroup().getID());
		stmt.setLong(index + 1, po.getPlant().getID());
	}

	@Override
	protected void readLevel(ResultSet rs, int index, PlantPGSettingsBM6 po) throws SQLException {
		po.setProductGroup(new ProductGroup(rs.getLong(index)));
		po.setPlant(new Plant(rs.getLong(index + 1)));
	}

	@Override
	public void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException {
		createOrStore(plantPGSettingsBM6);
	}
}
