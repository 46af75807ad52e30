/*
 * Persists the BM6 settings of a product in a plant through the generic PDBM6Level base, which
 * gets the table, id column and two level columns from the constructor; this class only binds and
 * reads those two columns, starting at an index the base passes in.
 */
package obvatia.dal.billing.bm6;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.bm6.PlantProdSettingsBM6;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;

/**
 * BM6 factors of a product in a plant (table PLANTPRODSETTINGSBM6).
 */
@Repository
public class PDPlantProdSettingsBM6 extends PDBM6Level<PlantProdSettingsBM6> implements IPDPlantProdSettingsBM6 {

	public PDPlantProdSettingsBM6() {
		// The level columns are product then plant, and bindLevel and readLevel keep that order at
		// index and index + 1.
		super("PLANTPRODSETTINGSBM6", "PLANTPRODSETTINGSBM6_ID", true, "PRODUCT_ID", "PLANT_ID");
	}

	@Override
	protected void bindLevel(PreparedStatement stmt, int index, PlantProdSettingsBM6 po) throws SQLException {
		// Both the product and the plant must be set before binding, because their ids are read
		// directly.
		stmt.setLong(index, po.getProduct().getID());
		stmt.setLong(index + 1, po.getPlant().getID());
	}

	@Override
	protected void readLevel(ResultSet rs, int index, PlantProdSettingsBM6 po) throws SQLException {
		po.setProduct(new Product(rs.getLong(index)));
		po.setPlant(new Plant(rs.getLong(index + 1)));
	}

	@Override
	public void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 plantProdSettingsBM6) throws ServerArchipelException {
		createOrStore(plantProdSettingsBM6);
	}
}
