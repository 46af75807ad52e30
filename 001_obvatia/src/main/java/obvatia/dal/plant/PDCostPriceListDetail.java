/*
 * Connects CostPriceListDetail to SimpleTablePD by table name and an id-only factory. It adds an
 * existence check for the lines of a given cost price list.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceListDetail;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the lines of a cost price list (COSTPRICELISTDETAIL).
 */
@Repository
public class PDCostPriceListDetail extends SimpleTablePD<CostPriceListDetail> implements IPDCostPriceListDetail
{
	public PDCostPriceListDetail()
	{
		super("COSTPRICELISTDETAIL");
	}

	@Override
	protected Object[] values(CostPriceListDetail o)
	{
		return new Object[] {};
	}

	@Override
	protected void fill(CostPriceListDetail o, Object[] row)
	{
	}

	@Override
	protected CostPriceListDetail newPO(long id)
	{
		return new CostPriceListDetail(id);
	}

	@Override
	public boolean existsCostPriceListDetail(long priceListID) throws ServerArchipelException
	{
		// True when any COSTPRICELISTDETAIL row carries the given list id; nothing is loaded.
		return SqlRows.exists("select 1 from COSTPRICELISTDETAIL where COSTPRICELIST_ID = ?", priceListID);
	}
}
