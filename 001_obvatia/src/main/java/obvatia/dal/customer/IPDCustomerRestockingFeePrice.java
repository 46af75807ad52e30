package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer restocking fee price objects.
 */
public interface IPDCustomerRestockingFeePrice {

	/**
	 * Does not extend IPersistenceDelegate, so this price lookup at endDate is its only operation.
	 */
	IPOPrice getActualPrice(long customerID, Date endDate) throws ServerArchipelException;
}
