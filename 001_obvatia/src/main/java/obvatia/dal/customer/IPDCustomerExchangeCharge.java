/*
 * Extends the customer exchange charge persistence delegate with a read of the price for a
 * customer on an invoice date, returned as an IPOPrice, and a removal of the customer's charges
 * for the future.
 */
package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerExchangeCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer exchange charge objects.
 */
public interface IPDCustomerExchangeCharge extends IPersistenceDelegate<CustomerExchangeCharge> {

	IPOPrice getActualPrice(long customerID, Date invoiceDate) throws ServerArchipelException;

	void removeCustomerExchangeChargeForFuture(long customerID) throws ServerArchipelException;
}
