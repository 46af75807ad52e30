package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PriceUpdateHistory;
import obvatia.dal.garment.MappedPD;

/**
 * The log of the bulk price updates (table PRICEUPDATEHISTORY): per changed price the old and the
 * new price, the percentage and the run it belongs to, so that an update can be undone.
 */
@Repository
public class PDPriceUpdateHistory extends MappedPD<PriceUpdateHistory> implements IPDPriceUpdateHistory {

	public PDPriceUpdateHistory() {
		// Only the constructor is declared here. Rows are read and written through the inherited
		// MappedPD methods.
		super(PriceUpdateHistory.class);
	}
}
