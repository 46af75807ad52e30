/*
 * Adds to the generic CashApplication delegate a single lookup keyed by the pair of debit and
 * credit AR transaction IDs.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.CashApplication;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the CashApplication records.
 */
public interface IPDCashApplication extends IPersistenceDelegate<CashApplication> {

	public CashApplication getExistingCashApplication(long debitARTransactionID, long creditARTransactionID) throws ServerArchipelException;
}
