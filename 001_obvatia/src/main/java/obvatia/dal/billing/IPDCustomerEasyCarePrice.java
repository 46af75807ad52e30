package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the CustomerEasyCarePrice records.
 */
public interface IPDCustomerEasyCarePrice extends IPersistenceDelegate<CustomerEasyCarePrice> {

}
