package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

/**
 * Persistence delegate of the period objects.
 */
public interface IPDPeriod {

	/** Whether any period is defined. */
	boolean arePeriodsDefined() throws ServerArchipelException;

	/** The years that have periods. */
	ArrayList getPeriodYears() throws ServerArchipelException;

	/** The period numbers of the year. */
	ArrayList getPeriodsForYear(int year) throws ServerArchipelException;

	/**
	 * Returns java.sql.Date. year and period are plain ints, and the signature enforces no range
	 * on them.
	 */
	java.sql.Date getPeriodStartDate(int year, int period) throws ServerArchipelException;

	/**
	 * Takes the same year and period key as getPeriodStartDate.
	 */
	java.sql.Date getPeriodEndDate(int year, int period) throws ServerArchipelException;
}
