package obvatia.dal.customer;

import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer replacement price.
 */
public interface IPDCustomerReplacementPrice extends IPersistenceDelegate<CustomerReplacementPrice> {

	long createInfo(CustomerReplacementPrice p0) throws ServerArchipelException;
}
