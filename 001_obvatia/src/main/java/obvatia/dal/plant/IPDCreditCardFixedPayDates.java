/*
 * Finds the next fixed credit card payment date from a given date.
 */
package obvatia.dal.plant;

import java.time.LocalDate;
import java.util.Date;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for CreditCardFixedPayDates.
 */
public interface IPDCreditCardFixedPayDates
{
	/**
	 * Takes a java.util.Date and returns a java.time.LocalDate.
	 */
	LocalDate getNextCreditCardPaymentDate(Date drivingDate) throws ServerArchipelException;
}
