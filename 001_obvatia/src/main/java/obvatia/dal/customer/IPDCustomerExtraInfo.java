/*
 * Extends the customer extra info persistence delegate with three boolean checks per customer id:
 * whether the exchange charge is used, whether the merchandise buyout charge is used, and whether
 * the customer has an entry.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer extra info objects.
 */
public interface IPDCustomerExtraInfo extends IPersistenceDelegate<CustomerExtraInfo> {

	boolean isCustomerUsingExchangeCharge(long customerID) throws ServerArchipelException;

	boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException;

	boolean existsCustomerInCustomerExtraInfo(long customerID) throws ServerArchipelException;
}
