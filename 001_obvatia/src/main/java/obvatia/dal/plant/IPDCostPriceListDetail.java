/*
 * Persists the detail lines of cost price lists.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceListDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for CostPriceListDetail.
 */
public interface IPDCostPriceListDetail extends IPersistenceDelegate<CostPriceListDetail>
{
	/**
	 * Takes the price list id, not a detail id, and answers whether the list has any detail.
	 */
	boolean existsCostPriceListDetail(long priceListID) throws ServerArchipelException;
}
