package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GainLostReason;
import obvatia.dal.garment.MappedPD;

/**
 * The reasons why customers were gained or lost (table GAINLOSTREASON).
 */
@Repository
public class PDGainLostReason extends MappedPD<GainLostReason> implements IPDGainLostReason {

	public PDGainLostReason() {
		// Reading and storing come from MappedPD for GainLostReason.
		super(GainLostReason.class);
	}
}
