package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.pwb.CustomerResidentialSettings;

/**
 * IPDCustomerResidentialSettings.
 */
public interface IPDCustomerResidentialSettings extends IPersistenceDelegate<CustomerResidentialSettings> {

	// generated-members
}
