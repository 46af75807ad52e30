/*
 * Maps the links between a plant and a product through the simple-table base and adds bulk work on
 * a plant's links: listing distinct products, adding missing links and deleting one by plant and
 * product.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProduct;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the products of a plant (PLANTPRODUCT).
 */
@Repository
public class PDPlantProduct extends SimpleTablePD<PlantProduct> implements IPDPlantProduct
{
	public PDPlantProduct()
	{
		super("PLANTPRODUCT", "PLANT_ID", "PRODUCT_ID");
	}

	@Override
	protected Object[] values(PlantProduct pp)
	{
		return new Object[] {pp.getPlant(), pp.getProduct()};
	}

	@Override
	protected void fill(PlantProduct pp, Object[] row)
	{
		pp.setPlant(new Plant(SqlRows.toLong(row[1])));
		pp.setProduct(new Product(SqlRows.toLong(row[2])));
	}

	@Override
	protected PlantProduct newPO(long id)
	{
		return new PlantProduct(id);
	}

	/** The products of the plants of the criteria (all plants' products without criteria). */
	@Override
	public ArrayList<Product> loadAllProducts(SelectionCriteria sc) throws ServerArchipelException
	{
		ArrayList<Product> al = new ArrayList<Product>();
		for (PlantProduct pp : getCollection(sc))
			if (al.stream().noneMatch(p -> p.getID() == pp.getProduct().getID()))
				al.add(genericLoadInfo(pp.getProduct()));
		return al;
	}

	@Override
	public ArrayList loadAll(SelectionCriteria sc, long plantID) throws ServerArchipelException
	{
		// Only the plant id filters; the selection criteria are not applied.
		return list("where T.PLANT_ID = ? order by T.PRODUCT_ID", plantID);
	}

	/** Adds the products not yet linked to the plant. */
	@Override
	public void storeAll(long plantID, List<PlantProduct> products) throws ServerArchipelException
	{
		for (PlantProduct pp : products)
			if (!SqlRows.exists("select 1 from PLANTPRODUCT where PLANT_ID = ? and PRODUCT_ID = ?", plantID, pp.getProduct().getID()))
			{
				pp.setPlant(new Plant(plantID));
				create(pp);
			}
	}

	@Override
	public void deletePlantProduct(long plantID, long productID) throws ServerArchipelException
	{
		SqlRows.update("delete from PLANTPRODUCT where PLANT_ID = ? and PRODUCT_ID = ?", plantID, productID);
	}
}
