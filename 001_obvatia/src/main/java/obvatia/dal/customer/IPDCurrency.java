/*
 * Extends the currency persistence delegate with currency lookups by code, by customer and by
 * business unit, and a reverse lookup from id to code.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Currency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the currency objects.
 */
public interface IPDCurrency extends IPersistenceDelegate<Currency> {

	Currency getCurrencyByCode(String invoicecurrencycode) throws ServerArchipelException;

	/**
	 * Works the opposite way to getCurrencyByCode: it takes an id and returns the code as a
	 * String.
	 */
	String getCurrencyCode(long currencyID) throws ServerArchipelException;

	Currency getCurrencyInfoBasedOnCustomerID(long customerID) throws ServerArchipelException;

	Currency getPlantCurrencyByBU(long businessUnitID) throws ServerArchipelException;
}
