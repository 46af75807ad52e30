package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDStockCountSchedule.
 */
public interface IPDStockCountSchedule {

	// generated-members
	public Customer getAllStockCountDaysForCustomer(long value) throws ServerArchipelException;

}
