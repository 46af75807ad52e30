package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The delivery schemes and days a customer's route stop serves (table DELIVERYSCHEMESPERSTOP), written when the
 * customer's delivery schemes are stored with their routes.
 */
@Repository
public class PDDeliverySchemesPerStop extends MappedPD<DeliverySchemesPerStop> {

	public PDDeliverySchemesPerStop() {
		super(DeliverySchemesPerStop.class, "DELIVERYSCHEMESPERSTOP", "customer=CUSTOMER_ID");
	}

	/** A stop stored again with its scheme (loaded stops come back flagged 'U') keeps its one link for the scheme and day. */
	@Override
	public long create(DeliverySchemesPerStop dsps) throws ServerArchipelException {
		// A row with the same customer, scheme, stop and day is reused and its id returned, so
		// storing again adds no duplicate.
		long id = findUnique(dsps, "CUSTOMER_ID", "DELIVERYSCHEME_ID", "ROUTESTOP_ID", "DAY_ID");
		return id > 0 ? id : super.create(dsps);
	}
}
