package obvatia.dal.plant;

import java.time.LocalDate;
import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the fixed payment dates of credit cards (CREDITCARDFIXEDPAYDATES).
 */
@Repository
public class PDCreditCardFixedPayDates implements IPDCreditCardFixedPayDates
{
	/** The first fixed payment date after the driving date; null when none is set. */
	@Override
	public LocalDate getNextCreditCardPaymentDate(Date drivingDate) throws ServerArchipelException
	{
		// Strictly after: a pay date equal to the driving date is not returned. A null driving
		// date fails here.
		Object next = SqlRows.value("select min(PAYDATE) from CREDITCARDFIXEDPAYDATES where PAYDATE > ?", new java.sql.Date(drivingDate.getTime()));
		// Keeps the first ten characters, the yyyy-mm-dd part that java.sql.Date and Timestamp
		// both print, so any time of day is dropped.
		return next == null ? null : java.sql.Date.valueOf(next.toString().substring(0, 10)).toLocalDate();
	}
}
