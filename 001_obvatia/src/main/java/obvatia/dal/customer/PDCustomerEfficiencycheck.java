package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerEfficiencyCheck;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The efficiency check of a customer (table CUSTOMEREFFICIENCYCHECK, one per customer).
 */
@Repository
public class PDCustomerEfficiencycheck extends MappedPD<CustomerEfficiencyCheck> implements IPDCustomerEfficiencycheck {

	public PDCustomerEfficiencycheck() {
		super(CustomerEfficiencyCheck.class);
	}

	/** Creates the check when it is new (no id), otherwise stores it. */
	@Override
	public void CreateOrStoreCustomerEfficiencyCheck(CustomerEfficiencyCheck check) throws ServerArchipelException {
		// An id of zero or less marks a check not created yet; any positive id is updated in
		// place.
		if (check.getID() > 0) {
			store(check);
		} else {
			create(check);
		}
	}

	/** The customer's check; null when it has none. */
	@Override
	public CustomerEfficiencyCheck getCustomerEfficiencyCheck(long customerID) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ?", customerID);
	}
}
