package obvatia.dal.customer;

import obvatia.bl.customer.PriceUpdateHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d price update history.
 */
public interface IPDPriceUpdateHistory extends IPersistenceDelegate<PriceUpdateHistory> {

}
