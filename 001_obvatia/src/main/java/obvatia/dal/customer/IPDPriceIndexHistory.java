package obvatia.dal.customer;

import obvatia.bl.customer.PriceIndexHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d price index history.
 */
public interface IPDPriceIndexHistory extends IPersistenceDelegate<PriceIndexHistory> {

}
