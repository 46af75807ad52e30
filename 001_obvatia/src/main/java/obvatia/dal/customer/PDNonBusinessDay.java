package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.NonBusinessDay;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Non-business (closed) days of plants, stock rooms, customers and departments (table
 * NONBUSINESSDAY: PLANT_ID, STOCKROOM_ID, CUSTOMER_ID, DEPARTMENT_ID, the day and its CLOSESTATUS,
 * e.g. 4 for a rent stop). Level 1 means a plant, 2 a customer, 3 a department.
 */
@Repository
public class PDNonBusinessDay extends MappedPD<NonBusinessDay> implements IPDNonBusinessDay {

	/** The parent column of a level. */
	private static final String[] LEVEL_COLUMN = { null, "PLANT_ID", "CUSTOMER_ID", "DEPARTMENT_ID" };

	/**
	 * The range is half open: from the first day of the year up to but not including the first day
	 * of the next. A time of day on 31 December therefore still counts.
	 */
	private static final String IN_YEAR = " and NONBUSINESSDAY >= ? and NONBUSINESSDAY < ? order by NONBUSINESSDAY";

	public PDNonBusinessDay() {
		super(NonBusinessDay.class);
	}

	/**
	 * Null stays null. Any other date keeps its milliseconds, time of day included.
	 */
	private static java.sql.Date sql(Date d) {
		return d == null ? null : new java.sql.Date(d.getTime());
	}

	/** The first day of the year and of the year after it. */
	private static Object[] year(int year) {
		// Built from text, e.g. 2024 gives 2024-01-01 and 2025-01-01. Date.valueOf needs a
		// four-digit year, so years outside 1000 to 9998 throw IllegalArgumentException.
		return new Object[] { java.sql.Date.valueOf(year + "-01-01"), java.sql.Date.valueOf((year + 1) + "-01-01") };
	}

	private ArrayList<NonBusinessDay> inYear(String where, long id, int year) throws ServerArchipelException {
		Object[] y = year(year);
		return query(getSelect() + " where " + where + IN_YEAR, id, y[0], y[1]);
	}

	@Override
	public ArrayList<NonBusinessDay> getCustomerCollection(long customerID, int year) throws ServerArchipelException {
		// Only customer-level days; the days of the customer's departments are left out.
		return inYear("CUSTOMER_ID = ? and DEPARTMENT_ID is null", customerID, year);
	}

	@Override
	public List<NonBusinessDay> getDepartmentCollection(long customerID, long departmentID, int year) throws ServerArchipelException {
		Object[] y = year(year);
		return query(getSelect() + " where CUSTOMER_ID = ? and DEPARTMENT_ID = ?" + IN_YEAR, customerID, departmentID, y[0], y[1]);
	}

	@Override
	public ArrayList getPlantCollection(long plantID, int year) throws ServerArchipelException {
		return inYear("PLANT_ID = ?", plantID, year);
	}

	@Override
	public ArrayList getStockroomCollection(long stockroomID, int year) throws ServerArchipelException {
		return inYear("STOCKROOM_ID = ?", stockroomID, year);
	}

	/** Creates ('I'), stores ('U') or removes ('D') each day as its flag says; others are left. */
	@Override
	public void storeAllNonBusinessDays(ArrayList list) throws ServerArchipelException {
		for (Object o : list) {
			NonBusinessDay day = (NonBusinessDay) o;
			if (day.getDbFlag() == 'I') {
				create(day);
			} else if (day.getDbFlag() == 'U') {
				store(day);
			} else if (day.getDbFlag() == 'D') {
				remove(day.getID());
			}
		}
	}

	@Override
	public boolean isNonBusinessDay(int level, long parentId, Date date) throws ServerArchipelException {
		// The level picks the column, so only 1 to 3 are valid: 0 maps to null and other values
		// fall outside the array.
		return queryLong("select count(*) from NONBUSINESSDAY where " + LEVEL_COLUMN[level] + " = ? and NONBUSINESSDAY = ?", parentId, sql(date)) > 0;
	}

	/** Whether a packing note of the plant, customer or department is delivered on one of its non-business days in the period. */
	@Override
	public boolean hasDeliveriesForNonBusinessDays(int level, long parentId, Date startDate, Date endDate) throws ServerArchipelException {
		String column = LEVEL_COLUMN[level];
		// Plant packing notes reach their plant only through the plant department. Customer and
		// department notes carry the column themselves.
		String notes = level == 1 ? "select N.DELIVERYDATE from PACKINGNOTE N join PLANTDEPARTMENT D on D.PLANTDEPARTMENT_ID = N.PLANTDEPARTMENT_ID where D.PLANT_ID = ?"
				: "select N.DELIVERYDATE from PACKINGNOTE N where N." + column + " = ?";
		// parentId is bound twice, once for the days and once for the notes subquery.
		return queryLong("select count(*) from NONBUSINESSDAY B where B." + column + " = ? and B.NONBUSINESSDAY between ? and ? and B.NONBUSINESSDAY in (" + notes + ")",
				parentId, sql(startDate), sql(endDate), parentId) > 0;
	}

	/** The customer's closed days (any department) in the period, in order. */
	@Override
	public ArrayList getClosedDaysForCustomer(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		// Integer.MAX_VALUE lets every close status through, including a missing one, which counts
		// as 0.
		return getAllClosedDaysForCustomer(customerID, startDate, endDate, Integer.MAX_VALUE);
	}

	/** The customer's days in the period closed with a status up to maxCloseStatus (4 includes rent stops), in order. */
	@Override
	public ArrayList<?> getAllClosedDaysForCustomer(long customerID, Date startDate, Date endDate, int maxCloseStatus) throws ServerArchipelException {
		ArrayList<java.sql.Date> days = new ArrayList<>();
		for (NonBusinessDay d : query(getSelect() + " where CUSTOMER_ID = ? and NONBUSINESSDAY between ? and ? and nvl(CLOSESTATUS, 0) <= ? order by NONBUSINESSDAY",
				customerID, sql(startDate), sql(endDate), maxCloseStatus)) {
			// Several departments may close on the same day, but each date appears once. The order
			// of the query is kept.
			if (!days.contains(d.getNonBusinessDay())) {
				days.add(d.getNonBusinessDay());
			}
		}
		return days;
	}

	/** The customer's days of the close status in the period as [first day, last day, count]; empty when none. */
	@Override
	public ArrayList getClosedDayForCustomerToInvoice(long customerID, Date from, Date to, int closeStatus) throws ServerArchipelException {
		ArrayList<Object> info = new ArrayList<>();
		ArrayList<NonBusinessDay> days = query(getSelect() + " where CUSTOMER_ID = ? and NONBUSINESSDAY between ? and ? and CLOSESTATUS = ? order by NONBUSINESSDAY",
				customerID, sql(from), sql(to), closeStatus);
		if (!days.isEmpty()) {
			info.add(days.get(0).getNonBusinessDay());
			info.add(days.get(days.size() - 1).getNonBusinessDay());
			// E.g. rows on the 3rd, 4th and 10th give [3rd, 10th, 3]. The count is of rows, not of
			// the span between first and last.
			info.add(Integer.valueOf(days.size()));
		}
		return info;
	}

	/**
	 * The customer's (department's, unless -1) non-business days in the period; a negative close
	 * status leaves out the days of that status, a positive one takes only them, 0 takes all.
	 */
	@Override
	public ArrayList getNonBusinessDaysForCustomer(long customerID, long departmentID, int closeStatus, Date from, Date to) throws ServerArchipelException {
		// The sign of closeStatus picks the clause and its absolute value is bound. E.g. -4 gives
		// nvl(CLOSESTATUS, 0) <> 4, 4 gives = 4, and 0 binds 0 to a test that is always true, so
		// the parameter count stays the same. departmentID is bound twice, and 0 or below takes
		// all departments.
		return query(getSelect() + " where CUSTOMER_ID = ? and (? <= 0 or DEPARTMENT_ID = ?) and NONBUSINESSDAY between ? and ?"
				+ (closeStatus < 0 ? " and nvl(CLOSESTATUS, 0) <> ?" : closeStatus > 0 ? " and CLOSESTATUS = ?" : " and ? = 0") + " order by NONBUSINESSDAY",
				customerID, departmentID, departmentID, sql(from), sql(to), Math.abs(closeStatus));
	}
}
