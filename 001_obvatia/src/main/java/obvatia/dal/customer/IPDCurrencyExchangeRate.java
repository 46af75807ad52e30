package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d currency exchange rate.
 */
public interface IPDCurrencyExchangeRate {

	ArrayList getExchangeRateForCurrenciesAndDate(long p0, long p1, Date p2) throws ServerArchipelException;
}
