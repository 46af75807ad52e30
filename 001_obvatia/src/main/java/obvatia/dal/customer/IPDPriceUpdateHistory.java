package obvatia.dal.customer;

import obvatia.bl.customer.PriceUpdateHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the price update history objects.
 */
public interface IPDPriceUpdateHistory extends IPersistenceDelegate<PriceUpdateHistory> {

}
