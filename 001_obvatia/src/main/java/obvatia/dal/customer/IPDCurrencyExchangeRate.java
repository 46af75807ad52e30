package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the currency exchange rate objects.
 */
public interface IPDCurrencyExchangeRate {

	ArrayList getExchangeRateForCurrenciesAndDate(long p0, long p1, Date exchangeRateDate) throws ServerArchipelException;
}
