package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer month objects.
 */
public interface IPDCustomerMonth {

	ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException;

	boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException;

	void createMonthsPerYear(long customerID, int year) throws ServerArchipelException;

	void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException;
}
