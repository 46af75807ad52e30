package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the auto soil quantity objects.
 */
public interface IPDAutoSoilQuantity {

	/**
	 * The count is an int, keyed by product list per customer and day.
	 */
	int getQtyForPlpcAndDay(long productListPerCustomerID, long dayID) throws ServerArchipelException;
}
