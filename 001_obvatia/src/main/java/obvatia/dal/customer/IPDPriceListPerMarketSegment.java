package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d price list per market segment.
 */
public interface IPDPriceListPerMarketSegment extends IPersistenceDelegate<PriceListPerMarketSegment> {

	List<PriceListPerMarketSegment> loadAll(long p0) throws ServerArchipelException;
}
