package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SoilBagTag;

/**
 * The tags of the soil bags of the soil tickets with their status (table SOILBAGTAG).
 */
@Repository
public class PDSoilBagTag extends BillingMappedPD<SoilBagTag> implements IPDSoilBagTag {

	public PDSoilBagTag() {
		// All reads and writes come from the mapping of SoilBagTag; there is no query of its own.
		super(SoilBagTag.class);
	}
}
