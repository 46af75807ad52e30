package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The company's own periods (table PERIOD: YEAR_, PERIOD_ number in the year, STARTDATE, ENDDATE),
 * used for usage targets when periods instead of months are chosen.
 */
@Repository
public class PDPeriod implements IPDPeriod {

	@Override
	public boolean arePeriodsDefined() throws ServerArchipelException {
		// True when the table holds at least one period of any year.
		return SqlRows.exists("select 1 from PERIOD");
	}

	/** The years that have periods, in order (Integers). */
	@Override
	public ArrayList getPeriodYears() throws ServerArchipelException {
		ArrayList<Integer> years = new ArrayList<>();
		// distinct with order by gives each year once, ascending. The cast to int expects years
		// that fit an int.
		for (long y : SqlRows.ids("select distinct YEAR_ from PERIOD order by YEAR_")) {
			years.add((int) y);
		}
		return years;
	}

	/** The period numbers of the year, in order (Integers). */
	@Override
	public ArrayList getPeriodsForYear(int year) throws ServerArchipelException {
		ArrayList<Integer> periods = new ArrayList<>();
		// The list is empty when the year has no periods.
		for (long p : SqlRows.ids("select PERIOD_ from PERIOD where YEAR_ = ? order by PERIOD_", year)) {
			periods.add((int) p);
		}
		return periods;
	}

	@Override
	public Date getPeriodStartDate(int year, int period) throws ServerArchipelException {
		return date(SqlRows.value("select STARTDATE from PERIOD where YEAR_ = ? and PERIOD_ = ?", year, period));
	}

	@Override
	public Date getPeriodEndDate(int year, int period) throws ServerArchipelException {
		return date(SqlRows.value("select ENDDATE from PERIOD where YEAR_ = ? and PERIOD_ = ?", year, period));
	}

	private static Date date(Object o) {
		// Null when no row matches. A non-null value must be a java.util.Date; only its
		// milliseconds carry over.
		return o == null ? null : new Date(((java.util.Date) o).getTime());
	}
}
