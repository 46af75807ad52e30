package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.BudgetPerYearCustomer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The budgets the customers' web users keep per department and period of a year (table
 * BUDGETPERYEARCUSTOMER). A web user sees the budgets of the departments linked to him (all when none
 * is, see WEBUSERDEPARTMENT).
 */
@Repository
public class PDBudget extends MappedPD<BudgetPerYearCustomer> implements IPDBudget {

	/**
	 * Budgets without a department are always visible. The web user id is bound twice, for its
	 * departments and for the test that it has none.
	 */
	private static final String OF_WEB_USER = " and (DEPARTMENT_ID is null or DEPARTMENT_ID in (select DEPARTMENT_ID from WEBUSERDEPARTMENT where WEBUSER_ID = ?)"
			+ " or not exists (select 1 from WEBUSERDEPARTMENT where WEBUSER_ID = ?))";

	public PDBudget() {
		super(BudgetPerYearCustomer.class, "BUDGETPERYEARCUSTOMER");
	}

	private ArrayList<BudgetPerYearCustomer> budgets(int year, long customerID, int periodType, int from, int to, long webUserID) throws ServerArchipelException {
		// The two trailing webUserID arguments fill the two placeholders of OF_WEB_USER.
		return query(getSelect() + " where CUSTOMER_ID = ? and YEAR_ = ? and PERIODTYPE = ? and PERIODNUMBER between ? and ?" + OF_WEB_USER
				+ " order by DEPARTMENT_ID, PERIODNUMBER", customerID, year, periodType, from, to, webUserID, webUserID);
	}

	@Override
	public ArrayList<BudgetPerYearCustomer> getAllBudgetsPerPeriodCustomer(int year, long customerID, long webUserID) throws ServerArchipelException {
		// Period numbers 0 to 99, so any period number of the year is included.
		return budgets(year, customerID, BudgetPerYearCustomer.PERIODTYPE_PERIOD, 0, 99, webUserID);
	}

	@Override
	public ArrayList<BudgetPerYearCustomer> getAllMonthlyBudgetsPerYearCustomer(int year, long customerID, long webUserID) throws ServerArchipelException {
		// Months 1 to 12.
		return budgets(year, customerID, BudgetPerYearCustomer.PERIODTYPE_MONTH, 1, 12, webUserID);
	}

	@Override
	public ArrayList<BudgetPerYearCustomer> getAllWeeklyBudgetsPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID)
			throws ServerArchipelException {
		// The week range comes from the caller; both ends are inclusive through between.
		return budgets(year, customerID, BudgetPerYearCustomer.PERIODTYPE_WEEK, fromWeek, toWeek, webUserID);
	}

	/**
	 * Stores the budget lines the web user changed: a line without id is added, unless its customer,
	 * department and period already have a budget, which then takes the amount.
	 */
	@Override
	public void updateBudgets(ArrayList lines, long webUserId) throws ServerArchipelException {
		// A null list means nothing to store.
		if (lines == null) {
			return;
		}
		for (Object o : lines) {
			BudgetPerYearCustomer line = (BudgetPerYearCustomer) o;
			// Lines with an id of 0 or less are new.
			if (line.getID() <= 0) {
				// These five columns identify a budget; a match turns the new line into an update
				// of that row, so no duplicate is inserted.
				long id = findUnique(line, "CUSTOMER_ID", "DEPARTMENT_ID", "YEAR_", "PERIODTYPE", "PERIODNUMBER");
				if (id > 0) {
					line.setID(id);
				}
			}
			// Still 0 or less only when no existing row matched.
			if (line.getID() > 0) {
				store(line);
			} else {
				create(line);
			}
		}
	}
}
