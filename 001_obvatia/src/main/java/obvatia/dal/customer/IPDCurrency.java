package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Currency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d currency.
 */
public interface IPDCurrency extends IPersistenceDelegate<Currency> {

	Currency getCurrencyByCode(String p0) throws ServerArchipelException;

	String getCurrencyCode(long p0) throws ServerArchipelException;

	Currency getCurrencyInfoBasedOnCustomerID(long p0) throws ServerArchipelException;

	Currency getPlantCurrencyByBU(long p0) throws ServerArchipelException;
}
