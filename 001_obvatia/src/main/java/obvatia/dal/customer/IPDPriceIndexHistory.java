package obvatia.dal.customer;

import obvatia.bl.customer.PriceIndexHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the price index history objects.
 */
public interface IPDPriceIndexHistory extends IPersistenceDelegate<PriceIndexHistory> {

}
