package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The exchange rates between two currencies by date (table CURRENCYEXCHANGERATE).
 */
@Repository
public class PDCurrencyExchangeRate implements IPDCurrencyExchangeRate {

	/**
	 * The rate from the one currency to the other valid on the date (the latest dated on or before it)
	 * and its date, as [Double rate, java.sql.Date date]; empty when there is none.
	 */
	@Override
	public ArrayList getExchangeRateForCurrenciesAndDate(long fromCurrencyID, long toCurrencyID, Date exchangeRateDate) throws ServerArchipelException {
		ArrayList<Object> al = new ArrayList<>();
		// Newest first, so the first row is the rate in force on the date; a rate dated exactly on
		// it counts.
		List<Object[]> rows = SqlRows.rows("select EXCHANGERATE, EXCHANGERATEDATE from CURRENCYEXCHANGERATE where FROMCURRENCY_ID = ? and TOCURRENCY_ID = ? "
				+ "and EXCHANGERATEDATE <= ? order by EXCHANGERATEDATE desc", fromCurrencyID, toCurrencyID, exchangeRateDate);
		if (!rows.isEmpty()) {
			// Read as a Number so any numeric type the driver returns converts. The date is cut
			// down to a java.sql.Date.
			al.add(((Number) rows.get(0)[0]).doubleValue());
			al.add(new java.sql.Date(SqlRows.timestamp(rows.get(0)[1]).getTime()));
		}
		return al;
	}
}
