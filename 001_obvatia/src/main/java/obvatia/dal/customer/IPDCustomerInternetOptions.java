package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the customer internet options objects.
 */
public interface IPDCustomerInternetOptions extends IPersistenceDelegate<CustomerInternetOptions> {

}
