package obvatia.dal.pwb;

import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of customer residential settings.
 */
public interface IPDCustomerResidentialSettings extends IPersistenceDelegate<CustomerResidentialSettings> {

}
