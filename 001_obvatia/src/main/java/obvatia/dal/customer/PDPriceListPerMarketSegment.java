package obvatia.dal.customer;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The price lists a new customer of a market segment gets (table PRICELISTPERMARKETSEGMENT), per
 * currency, price type and priority.
 */
@Repository
public class PDPriceListPerMarketSegment extends MappedPD<PriceListPerMarketSegment> implements IPDPriceListPerMarketSegment {

	public PDPriceListPerMarketSegment() {
		super(PriceListPerMarketSegment.class, "PRICELISTPERMARKETSEGMENT");
	}

	/** The price lists of the market segment, by price type and priority. */
	@Override
	public List<PriceListPerMarketSegment> loadAll(long marketSegmentID) throws ServerArchipelException {
		// PRICELISTPERMARKETSEGMENT_ID breaks ties between rows of the same price type and
		// priority. Repeated loads therefore return the rows in the same order.
		return query(getSelect() + " where MARKETSEGMENT_ID = ? order by PRICETYPE, PRIORITY, PRICELISTPERMARKETSEGMENT_ID", marketSegmentID);
	}
}
