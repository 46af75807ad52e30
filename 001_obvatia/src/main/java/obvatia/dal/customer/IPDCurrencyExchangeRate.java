package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the currency exchange rate objects.
 */
public interface IPDCurrencyExchangeRate {

	/**
	 * Returns a raw ArrayList for the currency pair and date.
	 */
	ArrayList getExchangeRateForCurrenciesAndDate(long fromCurrencyID, long toCurrencyID, Date exchangeRateDate) throws ServerArchipelException;
}
