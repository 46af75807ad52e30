package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer month objects.
 */
public interface IPDCustomerMonth {

	/**
	 * The returned raw list fixes no element type. The year is a plain int with no range check in
	 * the signature.
	 */
	ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException;

	/**
	 * Takes no year, so the answer covers the customer as a whole.
	 */
	boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Creates the months of one year for the customer.
	 */
	void createMonthsPerYear(long customerID, int year) throws ServerArchipelException;

	/**
	 * Takes no year parameter, so any year must come from the elements of the raw months list.
	 */
	void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException;

	/** The years for which the customer has months defined. */
	ArrayList getYears(long customerID) throws ServerArchipelException;

	/** The last day of the customer's month of the year; null when it is not defined. */
	java.sql.Date getCustomerMonthEndDate(long customerID, int year, int month) throws ServerArchipelException;

	/** The first day of the customer's month of the year; null when it is not defined. */
	java.sql.Date getCustomerMonthStartDate(long customerID, int year, int month) throws ServerArchipelException;
}
