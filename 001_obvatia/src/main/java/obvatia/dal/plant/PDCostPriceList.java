package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for cost price lists (COSTPRICELIST) and their lines (COSTPRICELISTDETAIL).
 */
@Repository
public class PDCostPriceList extends SimpleTablePD<CostPriceList> implements IPDCostPriceList
{
	public PDCostPriceList()
	{
		super("COSTPRICELIST");
	}

	@Override
	protected Object[] values(CostPriceList o)
	{
		return new Object[] {};
	}

	@Override
	protected void fill(CostPriceList o, Object[] row)
	{
	}

	@Override
	protected CostPriceList newPO(long id)
	{
		return new CostPriceList(id);
	}

	/** Loads the list itself; its lines are read through the cost price list detail delegate. */
	@Override
	public void loadCostPriceListDetails(CostPriceList costPriceList, boolean p2) throws ServerArchipelException
	{
		// Only the list row is read here; its lines go through the detail delegate.
		loadInfo(costPriceList);
	}
}
