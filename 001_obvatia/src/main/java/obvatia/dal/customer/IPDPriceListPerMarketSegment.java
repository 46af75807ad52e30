package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the price list per market segment objects.
 */
public interface IPDPriceListPerMarketSegment extends IPersistenceDelegate<PriceListPerMarketSegment> {

	/**
	 * Takes a market segment id and returns a List typed to PriceListPerMarketSegment.
	 */
	List<PriceListPerMarketSegment> loadAll(long marketSegmentID) throws ServerArchipelException;
}
