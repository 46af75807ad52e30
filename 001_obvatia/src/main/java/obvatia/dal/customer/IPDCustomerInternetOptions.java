package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d customer internet options.
 */
public interface IPDCustomerInternetOptions extends IPersistenceDelegate<CustomerInternetOptions> {

}
