package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PriceIndexHistory;
import obvatia.dal.garment.MappedPD;

/**
 * The price indexations applied to customers (table PRICEINDEXHISTORY).
 */
@Repository
public class PDPriceIndexHistory extends MappedPD<PriceIndexHistory> implements IPDPriceIndexHistory {

	public PDPriceIndexHistory() {
		// All reads and writes come from MappedPD, mapped on PriceIndexHistory.
		super(PriceIndexHistory.class);
	}
}
