package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer weight price.
 */
public interface IPDCustomerWeightPrice extends IPersistenceDelegate<CustomerWeightPrice> {

	long createInfo(CustomerWeightPrice p0) throws ServerArchipelException;
}
