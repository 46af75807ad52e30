package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SoilHistory;
import obvatia.exceptions.ServerArchipelException;

/**
 * Soil history (SOILHISTORY): the soil received per customer, product, size and day.
 */
@Repository
public class PDSoilHistory extends BillingMappedPD<SoilHistory> implements IPDSoilHistory {

	public PDSoilHistory() {
		super(SoilHistory.class);
	}

	/**
	 * The stored row of the same customer, distribution point, product, size, business units and
	 * day (loaded when asked); an object with ID -1 when there is none.
	 */
	@Override
	public SoilHistory getUnique(SoilHistory soilHistory, boolean load) throws ServerArchipelException {
		SoilHistory found = new SoilHistory();
		// RECEIVINGDATE is among the keys, so there is at most one row per day for each
		// combination.
		found.setID(findUnique(soilHistory, "CUSTOMERLINK_ID", "DISTRIBUTIONPOINT_ID", "PRODUCTLINK_ID", "SIZEDEFINITIONLINK_ID",
				"PROCESSBUSINESSUNIT_ID", "INVOICEBUSINESSUNIT_ID", "RECEIVINGDATE"));
		// loadInfo runs only for a found row (ID above zero); otherwise the bare object is
		// returned.
		if (load && found.getID() > 0) {
			loadInfo(found);
		}
		return found;
	}
}
