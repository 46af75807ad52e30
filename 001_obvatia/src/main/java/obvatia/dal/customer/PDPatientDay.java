package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PatientDay;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Patient days of a customer's departments (table PATIENTDAY), per month (MONTH_, WEEK 0) or per
 * week (WEEK, MONTH_ 0) of a year, as counted and as adjusted; the basis of usage per patient day
 * and of the budgets. A web user limited to departments of the customer (WEBUSERDEPARTMENT) sees
 * only theirs.
 */
@Repository
public class PDPatientDay extends MappedPD<PatientDay> implements IPDPatientDay {

	/** The web user's departments: all when it has none of the customer (the web user bound three times, then the customer). */
	private static final String OF_WEB_USER = " and (? <= 0 or not exists (select 1 from WEBUSERDEPARTMENT WD join DEPARTMENT D on D.DEPARTMENT_ID = WD.DEPARTMENT_ID"
			+ " where WD.WEBUSER_ID = ? and D.CUSTOMER_ID = X.CUSTOMER_ID) or X.DEPARTMENT_ID in (select DEPARTMENT_ID from WEBUSERDEPARTMENT where WEBUSER_ID = ?))";

	public PDPatientDay() {
		super(PatientDay.class);
	}

	private ArrayList<PatientDay> days(String where, long webUserID, Object... params) throws ServerArchipelException {
		// The web user id is appended three times to fill the three placeholders of OF_WEB_USER,
		// which always ends the where clause. A web user id of 0 or below lifts the department
		// restriction.
		Object[] all = new Object[params.length + 3];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = webUserID;
		all[params.length + 1] = webUserID;
		all[params.length + 2] = webUserID;
		// Monthly rows have WEEK 0 and weekly rows MONTH_ 0, so within a department the order is
		// by month, then week.
		return query(getSelect("X") + " where" + where + OF_WEB_USER + " order by X.DEPARTMENT_ID, X.MONTH_, X.WEEK", all);
	}

	/** The monthly counts of the year; with budget control (no reallocation) only the budget relevant ones. The adjusted count is in each. */
	@Override
	public ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID, boolean hasBudgetControlNoReallocate, boolean adjust)
			throws ServerArchipelException {
		// MONTH_ > 0 keeps the weekly rows out.
		return days(" X.CUSTOMER_ID = ? and X.YEAR_ = ? and X.MONTH_ > 0" + (hasBudgetControlNoReallocate ? " and X.BUDGETRELEVANT = 'Y'" : ""), webUserID, customerID, year);
	}

	/** The weekly counts of the weeks of the year; budget control as the monthly ones. */
	@Override
	public ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID, boolean hasBudgetControlNoReallocate,
			boolean adjust) throws ServerArchipelException {
		return days(" X.CUSTOMER_ID = ? and X.YEAR_ = ? and X.WEEK between ? and ?" + (hasBudgetControlNoReallocate ? " and X.BUDGETRELEVANT = 'Y'" : ""), webUserID,
				customerID, year, fromWeek, toWeek);
	}

	/** Weekly counts of the weeks, or monthly ones (of the month when above 0); checkBudgetRelevant takes only the budget relevant ones. */
	@Override
	public ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID, boolean weekly, int fromWeek, int toWeek, long webUserID,
			boolean checkBudgetRelevant, boolean adjust, int month, boolean period, boolean days, Locale webLocale) throws ServerArchipelException {
		String budget = checkBudgetRelevant ? " and X.BUDGETRELEVANT = 'Y'" : "";
		// A month of 0 or below takes all months of the year. month is bound twice for that test.
		return weekly ? days(" X.CUSTOMER_ID = ? and X.YEAR_ = ? and X.WEEK between ? and ?" + budget, webUserID, customerID, year, fromWeek, toWeek)
				: days(" X.CUSTOMER_ID = ? and X.YEAR_ = ? and X.MONTH_ > 0 and (? <= 0 or X.MONTH_ = ?)" + budget, webUserID, customerID, year, month, month);
	}

	/** Creates the new counts and stores the others. */
	@Override
	public void updatePatientDays(ArrayList lines) throws ServerArchipelException {
		for (Object o : lines) {
			PatientDay pd = (PatientDay) o;
			// An id above 0 marks a row already in the table.
			if (pd.getID() > 0) {
				store(pd);
			} else {
				create(pd);
			}
		}
	}

	@Override
	public void updatePatientDaysWeb(ArrayList lines) throws ServerArchipelException {
		updatePatientDays(lines);
	}

	/** The counts of the year of the departments kept out of the customer's budget (NOBUDGETDEPARTMENT) become not budget relevant, the others relevant. */
	@Override
	public void updateBudgetNotRelevantPatientInfoForCustomer(long customerID, int year) throws ServerArchipelException {
		// A NOBUDGETDEPARTMENT row with no year applies to every year.
		execute("update PATIENTDAY X set BUDGETRELEVANT = case when exists (select 1 from NOBUDGETDEPARTMENT N where N.CUSTOMER_ID = X.CUSTOMER_ID"
				+ " and N.DEPARTMENT_ID = X.DEPARTMENT_ID and (N.YEAR_ is null or N.YEAR_ = X.YEAR_)) then 'N' else 'Y' end where X.CUSTOMER_ID = ? and X.YEAR_ = ?", customerID,
				year);
	}

	/** Monthly counts (X) from the month of the first year to the month of the last, of the listed departments or (numbers) the department range. */
	private static String period(long[] departmentsList) {
		// Year and month are combined as year * 100 + month so a period can span years, e.g.
		// 2023-11 to 2024-02 is 202311 to 202402. Listed department ids are written into the SQL
		// as numbers and take no bind parameters. The range form takes four, each bound twice.
		return " from PATIENTDAY X join DEPARTMENT D on D.DEPARTMENT_ID = X.DEPARTMENT_ID where X.CUSTOMER_ID = ? and X.MONTH_ > 0"
				+ " and X.YEAR_ * 100 + X.MONTH_ between ? and ?" + (departmentsList != null && departmentsList.length > 0
						? " and X.DEPARTMENT_ID in (" + String.join(",", java.util.Arrays.stream(departmentsList).mapToObj(String::valueOf).toList()) + ")"
						: " and (? <= 0 or D.DEPARTMENTNUMBER >= ?) and (? <= 0 or D.DEPARTMENTNUMBER <= ?)") + OF_WEB_USER;
	}

	private static Object[] periodParams(long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long fromDepNo, long toDepNo, long[] departmentsList,
			long webUserID) {
		boolean listed = departmentsList != null && departmentsList.length > 0;
		// The parameter order must match period(): customer, the two period bounds, then the
		// department bounds when nothing is listed, and last the three web user ids.
		return listed ? new Object[] { customerID, minYear * 100 + fromMonth, maxYear * 100 + toMonth, webUserID, webUserID, webUserID }
				: new Object[] { customerID, minYear * 100 + fromMonth, maxYear * 100 + toMonth, fromDepNo, fromDepNo, toDepNo, toDepNo, webUserID, webUserID, webUserID };
	}

	@Override
	public int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long fromDepNo, long toDepNo, boolean adjusted,
			long[] departmentsList) throws ServerArchipelException {
		// nvl gives 0 when no month matches. The sum is narrowed to int.
		return (int) SqlRows.longValue("select nvl(sum(" + (adjusted ? "X.ADJUSTEDPATIENTDAYS" : "X.PATIENTDAYS") + "), 0)" + period(departmentsList),
				periodParams(customerID, minYear, maxYear, fromMonth, toMonth, fromDepNo, toDepNo, departmentsList, webUserID));
	}

	/**
	 * Per cost center of the departments in the department number range the patient days of the
	 * months of the year (rows of cost center id and days); the product, size, finishing method,
	 * product group and activity ranges and the dates concern the usage, not the patient days.
	 */
	@Override
	public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int year, int fromMonth, int toMonth, long fromDepNo, long toDepNo, boolean adjusted,
			boolean allProducts, String minPrCode, String maxPrCode, boolean allSizes, String minSzCode, String maxSzCode, boolean allFinMeths, String minFmCode,
			String maxFmCode, boolean allProductGroups, String minPrGrCode, String maxPrGrCode, boolean allActivities, String minAcCode, String maxAcCode, Date startDate,
			Date endDate) throws ServerArchipelException {
		// A null list means the department number range applies, within the single year.
		return perCostCentre(adjusted, null, periodParams(customerID, year, year, fromMonth, toMonth, fromDepNo, toDepNo, null, webUserID));
	}

	/** Per cost center of the listed departments the patient days from the month of the first year to that of the last (rows of cost center id and days). */
	@Override
	public ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long[] departmentsList)
			throws ServerArchipelException {
		// Without a list, 0 for both department numbers lifts the range and takes all departments.
		return perCostCentre(false, departmentsList, periodParams(customerID, minYear, maxYear, fromMonth, toMonth, 0, 0, departmentsList, webUserID));
	}

	private ArrayList perCostCentre(boolean adjusted, long[] departmentsList, Object[] params) throws ServerArchipelException {
		// Rows are [COSTCENTER_ID, sum], ordered by cost center id. Departments without a cost
		// center form a single null group.
		return new ArrayList<>(SqlRows.rows("select D.COSTCENTER_ID, sum(" + (adjusted ? "X.ADJUSTEDPATIENTDAYS" : "X.PATIENTDAYS") + ")" + period(departmentsList)
				+ " group by D.COSTCENTER_ID order by 1", params));
	}
}
