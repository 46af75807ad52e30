/*
 * Persists cost price lists, adding a load of a list's details.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for CostPriceList.
 */
public interface IPDCostPriceList extends IPersistenceDelegate<CostPriceList>
{
	/**
	 * Returns nothing, so the details are loaded onto the given list object. p2 is passed through
	 * as it stands.
	 */
	void loadCostPriceListDetails(CostPriceList costPriceList, boolean p2) throws ServerArchipelException;
}
