/*
 * Declares reads of a customer's budgets for one year (per period, per month or over a week
 * range), each also keyed by a web user id, and one batch update of budget lines.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.BudgetPerYearCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the budget objects.
 */
public interface IPDBudget {

	ArrayList<BudgetPerYearCustomer> getAllBudgetsPerPeriodCustomer(int year, long customerID, long webUserID) throws ServerArchipelException;

	ArrayList<BudgetPerYearCustomer> getAllMonthlyBudgetsPerYearCustomer(int year, long customerID, long webUserID) throws ServerArchipelException;

	/**
	 * The week range is passed as two plain ints, and the signature neither orders nor bounds
	 * them.
	 */
	ArrayList<BudgetPerYearCustomer> getAllWeeklyBudgetsPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID) throws ServerArchipelException;

	void updateBudgets(ArrayList lines, long webUserId) throws ServerArchipelException;
}
