/*
 * Keeps one PEAKUSERS row per day, holding the licensed single-task and full-task seats and the
 * highest numbers of connected users seen that day. ensureToday creates the day's row, copying the
 * licences from the most recent day, before any update writes to it. checkLogin compares the
 * connections counted by AppServer with the latest stored licences.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the licensed seats and the peak of connected users per day (table PEAKUSERS).
 */
@Repository
public class PDPeakUsers implements IPDPeakUsers {

	/**
	 * Returns the id, the single-task seats and the full-task seats of the row with the latest
	 * date. latestLicenses places these in an array at indexes 0, 1 and 2.
	 */
	private static final String LATEST = "select PEAKUSERS_ID, SINGLETASKLICENSES, FULLTASKLICENSES from PEAKUSERS "
			+ "where PEAKDATE = (select max(PEAKDATE) from PEAKUSERS)";

	/**
	 * A new day starts with both peak counts at 0. The id comes from the sequence and the
	 * timestamp from the database.
	 */
	private static final String INSERT = "insert into PEAKUSERS (PEAKUSERS_ID, PEAKDATE, SINGLETASKLICENSES, FULLTASKLICENSES, "
			+ "SINGLETASKUSERS, FULLTASKUSERS, SYSTEMUSER_ID, TIMESTAMP) values (PEAKUSERS_SEQ.nextval, ?, ?, ?, 0, 0, ?, systimestamp)";

	@Override
	public int checkLogin(boolean singleTaskUser) throws ServerArchipelException {
		long[] licenses = latestLicenses();
		if (licenses == null) {
			throw new NoDataFoundException("No licensed seats stored");
		}
		// No seats at all gives -3 before any connection is counted.
		if (licenses[1] + licenses[2] <= 0) {
			return -3;
		}
		AppServer as = AppServer.getInstance();
		long full = as.getConnectionsFullCount();
		long single = as.getConnectionsSingleCount();
		// A full-task login needs a free full-task seat. For example, with 10 full-task licences
		// and 10 full connections, a full-task user gets -1.
		if (!singleTaskUser && full >= licenses[2]) {
			return -1;
		}
		// Any login also needs room in the total. For example, with 5 single and 10 full licences
		// and 10 full plus 4 single connections, 14 < 15 gives 0, and one more connection gives
		// -2.
		if (full + single >= licenses[1] + licenses[2]) {
			return -2;
		}
		return 0;
	}

	/** Raises today's peaks to the users connected now. */
	@Override
	public void updateTotalPeakUsers() throws ServerArchipelException {
		AppServer as = AppServer.getInstance();
		// The row must exist first, otherwise the update below would match no row.
		ensureToday();
		// greatest keeps the day's highest value. For example, a stored peak of 8 stays 8 when 6
		// users are connected now.
		execute("update PEAKUSERS set SINGLETASKUSERS = greatest(SINGLETASKUSERS, ?), FULLTASKUSERS = greatest(FULLTASKUSERS, ?) "
				+ "where PEAKDATE = ?", as.getConnectionsSingleCount(), as.getConnectionsFullCount(), today());
	}

	@Override
	public void storeLicenses(long singleTaskLicenses, long fullTaskLicenses) throws ServerArchipelException {
		ensureToday();
		execute("update PEAKUSERS set SINGLETASKLICENSES = ?, FULLTASKLICENSES = ? where PEAKDATE = ?", singleTaskLicenses, fullTaskLicenses,
				today());
	}

	/** Starts today's row, with the licences of the latest day. */
	@Override
	public void addTotalsRow() throws ServerArchipelException {
		ensureToday();
	}

	/**
	 * Inserts today's row only when none exists, so calling it repeatedly in a day adds nothing.
	 */
	private void ensureToday() throws ServerArchipelException {
		Date today = today();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from PEAKUSERS where PEAKDATE = ?");
			stmt.setDate(1, today);
			rs = stmt.executeQuery();
			rs.next();
			if (rs.getLong(1) == 0) {
				long[] licenses = latestLicenses();
				// The licences are read before the insert, so they come from the latest earlier
				// day, or are 0 when the table is empty.
				execute(INSERT, today, licenses == null ? 0 : licenses[1], licenses == null ? 0 : licenses[2], AppServer.getCurrentSysUserID());
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private long[] latestLicenses() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LATEST);
			rs = stmt.executeQuery();
			// Returns null when the table has no rows. On a failure, if handle returns, the result
			// is also null.
			return rs.next() ? new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3) } : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private static Date today() {
		// LocalDate.now uses the JVM's default time zone to decide which day is today.
		return Date.valueOf(java.time.LocalDate.now());
	}

	private static void execute(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				obvatia.dal.PersistenceDelegate.bindValue(stmt, i + 1, params[i]);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
