package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the cost price lists of a plant (COSTPRICELISTPERPLANT), valid from STARTDATE.
 */
@Repository
public class PDCostPriceListPerPlant extends SimpleTablePD<CostPriceListPerPlant> implements IPDCostPriceListPerPlant
{
	public PDCostPriceListPerPlant()
	{
		super("COSTPRICELISTPERPLANT");
	}

	@Override
	protected Object[] values(CostPriceListPerPlant o)
	{
		return new Object[] {};
	}

	@Override
	protected void fill(CostPriceListPerPlant o, Object[] row)
	{
	}

	@Override
	protected CostPriceListPerPlant newPO(long id)
	{
		return new CostPriceListPerPlant(id);
	}

	/** The line of the plant's cost price list valid on the date for the product, size, finishing method and price type. */
	@Override
	public CostPriceListDetail getCostPriceListDetail(long plantID, long productID, long sizeDefinitionID, long finishingMethodID, Object date, int priceType)
			throws ServerArchipelException
	{
		// Anything that is not a java.util.Date, null included, means today; the time part is kept
		// as the Date's millis.
		java.sql.Date d = date instanceof java.util.Date ? new java.sql.Date(((java.util.Date) date).getTime()) : new java.sql.Date(System.currentTimeMillis());
		// Of the matching lines in all lists started on or before the date, the one with the
		// highest id is taken, not the one from the latest start.
		long id = SqlRows.longValue("select max(D.COSTPRICELISTDETAIL_ID) from COSTPRICELISTDETAIL D, COSTPRICELISTPERPLANT P where P.COSTPRICELIST_ID = D.COSTPRICELIST_ID"
				+ " and P.PLANT_ID = ? and D.PRODUCT_ID = ? and D.SIZEDEFINITION_ID = ? and D.FINISHINGMETHOD_ID = ? and D.PRICETYPE = ? and P.STARTDATE <= ?",
				plantID, productID, sizeDefinitionID, finishingMethodID, priceType, d);
		// A result of 0 is read as no line.
		return id == 0 ? null : new CostPriceListDetail(id);
	}
}
