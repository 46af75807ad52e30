/*
 * Persists cost price lists per plant and finds the detail that applies to a plant, product, size,
 * finishing method, date and price type.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for CostPriceListPerPlant.
 */
public interface IPDCostPriceListPerPlant extends IPersistenceDelegate<CostPriceListPerPlant>
{
	/**
	 * The date is typed Object, so the compiler does not check what kind of date is passed.
	 */
	CostPriceListDetail getCostPriceListDetail(long plantID, long productID, long sizeDefinitionID, long finishingMethodID, Object date, int priceType) throws ServerArchipelException;
}
