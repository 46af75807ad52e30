package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.dal.garment.MappedPD;

/**
 * The delivery schemes and days a customer's route stop serves (table DELIVERYSCHEMESPERSTOP), written when the
 * customer's delivery schemes are stored with their routes.
 */
@Repository
public class PDDeliverySchemesPerStop extends MappedPD<DeliverySchemesPerStop> {

	public PDDeliverySchemesPerStop() {
		super(DeliverySchemesPerStop.class, "DELIVERYSCHEMESPERSTOP", "customer=CUSTOMER_ID");
	}
}
