package obvatia.dal.customer;

import java.io.Serializable;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customers' own months (table CUSTOMERMONTH: CUSTOMER_ID, YEAR_, MONTH_, STARTDATE, ENDDATE), e.g.
 * months that run from the 26th to the 25th, used for their budgets and targets.
 */
@Repository
public class PDCustomerMonth implements IPDCustomerMonth {

	/** One month of a customer's year and the dates it runs from and to. */
	public static class Month implements Serializable {
		private static final long serialVersionUID = 1L;
		public int year;
		public int month;
		public Date startDate;
		public Date endDate;

		public Month(int year, int month, Date startDate, Date endDate) {
			this.year = year;
			this.month = month;
			this.startDate = startDate;
			this.endDate = endDate;
		}
	}

	/** The customer's months of the year (Month objects) by month. */
	@Override
	public ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException {
		ArrayList<Month> al = new ArrayList<>();
		// Only months with a row are listed; a missing month is left out, not filled in.
		for (Object[] row : SqlRows.rows("select MONTH_, STARTDATE, ENDDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR_ = ? order by MONTH_", customerID, year)) {
			al.add(new Month(year, (int) SqlRows.toLong(row[0]), date(row[1]), date(row[2])));
		}
		return al;
	}

	@Override
	public boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException {
		return SqlRows.exists("select 1 from CUSTOMERMONTH where CUSTOMER_ID = ?", customerID);
	}

	/** Adds the calendar months of the year the customer has no month for yet. */
	@Override
	public void createMonthsPerYear(long customerID, int year) throws ServerArchipelException {
		// Only missing months are added, so dates the customer set are never overwritten and a
		// second call adds nothing.
		for (int m = 1; m <= 12; m++) {
			if (!SqlRows.exists("select 1 from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR_ = ? and MONTH_ = ?", customerID, year, m)) {
				LocalDate start = LocalDate.of(year, m, 1);
				// Defaults to the calendar month, e.g. February of a leap year runs from the 1st
				// to the 29th.
				SqlRows.update("insert into CUSTOMERMONTH (CUSTOMERMONTH_ID, CUSTOMER_ID, YEAR_, MONTH_, STARTDATE, ENDDATE, TIMESTAMP) "
						+ "values (CUSTOMERMONTH_SEQ.nextval, ?, ?, ?, ?, ?, ?)", customerID, year, m, Date.valueOf(start),
						Date.valueOf(start.withDayOfMonth(start.lengthOfMonth())), new java.sql.Timestamp(System.currentTimeMillis()));
			}
		}
	}

	/** Stores the dates of the customer's months (Month objects). */
	@Override
	public void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException {
		for (Object o : months) {
			Month m = (Month) o;
			// The year comes from each Month object. A month without a row updates nothing and
			// raises no error.
			SqlRows.update("update CUSTOMERMONTH set STARTDATE = ?, ENDDATE = ?, TIMESTAMP = ? where CUSTOMER_ID = ? and YEAR_ = ? and MONTH_ = ?", m.startDate,
					m.endDate, new java.sql.Timestamp(System.currentTimeMillis()), customerID, m.year, m.month);
		}
	}

	/** The years the customer has months for (Integers), in order. */
	@Override
	public ArrayList getYears(long customerID) throws ServerArchipelException {
		ArrayList<Integer> years = new ArrayList<>();
		// The ids come back as longs and are narrowed to int.
		for (long y : SqlRows.ids("select distinct YEAR_ from CUSTOMERMONTH where CUSTOMER_ID = ? order by YEAR_", customerID)) {
			years.add((int) y);
		}
		return years;
	}

	/** The last day of the customer's month; of the calendar month when the customer has not defined it. */
	@Override
	public Date getCustomerMonthEndDate(long customerID, int year, int month) throws ServerArchipelException {
		// month must be 1 to 12 when no row exists, or LocalDate.of throws.
		Date d = date(SqlRows.value("select ENDDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR_ = ? and MONTH_ = ?", customerID, year, month));
		// The first day of the next month minus one day: for month 12 this is the 31st of December
		// of the same year.
		return d != null ? d : Date.valueOf(LocalDate.of(year, month, 1).plusMonths(1).minusDays(1));
	}

	/** The first day of the customer's month; of the calendar month when the customer has not defined it. */
	@Override
	public Date getCustomerMonthStartDate(long customerID, int year, int month) throws ServerArchipelException {
		Date d = date(SqlRows.value("select STARTDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEAR_ = ? and MONTH_ = ?", customerID, year, month));
		return d != null ? d : Date.valueOf(LocalDate.of(year, month, 1));
	}

	private static Date date(Object o) {
		// Any java.util.Date, Timestamps included, becomes a java.sql.Date with the same
		// milliseconds; any other type fails with ClassCastException.
		return o == null ? null : new Date(((java.util.Date) o).getTime());
	}
}
