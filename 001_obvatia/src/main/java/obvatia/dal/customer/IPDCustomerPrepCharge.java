/*
 * Adds two customer-keyed calls to the persistence delegate typed to CustomerPrepCharge, and
 * reports failures as ServerArchipelException.
 */
package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer prep charge objects.
 */
public interface IPDCustomerPrepCharge extends IPersistenceDelegate<CustomerPrepCharge> {

	/**
	 * The result is typed as the garment IPOPrice interface, not CustomerPrepCharge, and depends
	 * on both the end date and the reason code.
	 */
	IPOPrice getActualPrice(long customerID, Date endDate, long reasonCodeID) throws ServerArchipelException;

	void removeCustomerPrepChargeForFuture(long customerID) throws ServerArchipelException;
}
