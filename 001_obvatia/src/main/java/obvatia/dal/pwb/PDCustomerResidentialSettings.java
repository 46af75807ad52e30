package obvatia.dal.pwb;

import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Residential settings of a customer (CUSTOMERRESIDENTIALSETTINGS), loaded by the customer's id
 * (CUSTOMER_ID).
 */
@Repository
public class PDCustomerResidentialSettings extends MappedPD<CustomerResidentialSettings> implements IPDCustomerResidentialSettings {

	public PDCustomerResidentialSettings() {
		super(CustomerResidentialSettings.class);
		// The id given to load is matched against CUSTOMER_ID, so callers pass the customer's id,
		// not the settings' own key.
		LOAD = getSelect() + " where CUSTOMER_ID = ?";
	}
}
