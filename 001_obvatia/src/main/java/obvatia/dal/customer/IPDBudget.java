package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.BudgetPerYearCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d budget.
 */
public interface IPDBudget {

	ArrayList<BudgetPerYearCustomer> getAllBudgetsPerPeriodCustomer(int p0, long p1, long p2) throws ServerArchipelException;

	ArrayList<BudgetPerYearCustomer> getAllMonthlyBudgetsPerYearCustomer(int p0, long p1, long p2) throws ServerArchipelException;

	ArrayList<BudgetPerYearCustomer> getAllWeeklyBudgetsPerYearCustomer(int p0, long p1, int p2, int p3, long p4) throws ServerArchipelException;

	void updateBudgets(ArrayList p0, long p1) throws ServerArchipelException;
}
