package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer repair price.
 */
public interface IPDCustomerRepairPrice extends IPersistenceDelegate<CustomerRepairPrice> {

	long createInfo(CustomerRepairPrice p0) throws ServerArchipelException;
}
