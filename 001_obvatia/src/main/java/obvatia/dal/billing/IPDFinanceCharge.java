package obvatia.dal.billing;

import java.sql.Date;
import java.util.List;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of finance charges: interest on overdue open debits, waiting for the next statement.
 */
public interface IPDFinanceCharge {

	/** The earliest cut-off date of the finance charges not yet on a statement, or null when there are none. */
	public Date existOutstandingFinanceChargesForCustomer() throws ServerArchipelException;

	/** Removes the finance charges not yet on a statement. */
	public void removeFinanceChargesForCustomer() throws ServerArchipelException;

	/** Per bill-to customer of the business unit: {customerID, overdue amount} of debits due before the cut-off date. */
	public List<Object[]> getOverdueAmounts(long businessUnitID, Date cutOffDate) throws ServerArchipelException;

	/**
	 * Creates one finance charge, from the overdue amount and the charged amount, and returns its
	 * ID.
	 */
	public long createFinanceCharge(long customerID, long businessUnitID, Date cutOffDate, double overdueAmount, double amount)
			throws ServerArchipelException;
}
