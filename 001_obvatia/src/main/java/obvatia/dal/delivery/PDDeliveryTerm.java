package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Delivery terms (DELIVERYTERM): the terms of delivery a trade customer buys on.
 */
@Repository
public class PDDeliveryTerm extends MappedPD<DeliveryTerm> implements IPDDeliveryTerm {

	public PDDeliveryTerm() {
		super(DeliveryTerm.class);
	}
}
