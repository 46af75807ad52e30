package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer month.
 */
public interface IPDCustomerMonth {

	ArrayList getMonthsPerYear(long p0, int p1) throws ServerArchipelException;

	boolean areMonthsDefinedforCustomer(long p0) throws ServerArchipelException;

	void createMonthsPerYear(long p0, int p1) throws ServerArchipelException;

	void updateMonthsPerYear(long p0, ArrayList p1) throws ServerArchipelException;
}
