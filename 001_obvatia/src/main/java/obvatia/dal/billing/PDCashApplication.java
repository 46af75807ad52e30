/*
 * Stores cash applications, each applying an amount of a credit AR transaction to a debit one, and
 * keeps the two ARTRANSACTION rows in step. create and store adjust TOTALAPPLIEDAMOUNT on both
 * transactions, then set ISOPEN_YN by comparing that total with AMOUNT. The SQL texts set in the
 * constructor are bound through bind, and read maps the shared SELECT column order into the object
 * for both loadInfo and getExistingCashApplication. In store the totals are corrected before the
 * row itself is updated, because the correction reads the amount still saved in CASHAPPLICATION.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Cash applications (CASHAPPLICATION): the part of a credit (payment) applied to a debit, and its
 * unapplying.
 */
@Repository
public class PDCashApplication extends PersistenceDelegate<CashApplication> implements IPDCashApplication {

	private static final String COLUMNS = "CREDITARTRANSACTION_ID, DEBITARTRANSACTION_ID, AMOUNT, APPLYDATE, APPLYTIMESTAMP, APPLYSYSTEMUSER_ID,"
			+ " UNAPPLYDATE, UNAPPLYTIMESTAMP, UNAPPLYSYSTEMUSER_ID, UNAPPLIED_YN, ORIGIN";
	private static final String SELECT = "select CASHAPPLICATION_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from CASHAPPLICATION";
	/**
	 * Only applications not unapplied match; the first parameter is the debit, the second the
	 * credit.
	 */
	private static final String EXISTING = SELECT + " where DEBITARTRANSACTION_ID = ? and CREDITARTRANSACTION_ID = ? and UNAPPLIED_YN = 'N'";

	public PDCashApplication() {
		// The 14 values are the new id, the 11 COLUMNS, SYSTEMUSER_ID and TIMESTAMP, which is the
		// order create and bind fill them in.
		CREATE = "insert into CASHAPPLICATION (CASHAPPLICATION_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(14) + ")";
		STORE = "update CASHAPPLICATION set CREDITARTRANSACTION_ID = ?, DEBITARTRANSACTION_ID = ?, AMOUNT = ?, APPLYDATE = ?, APPLYTIMESTAMP = ?,"
				+ " APPLYSYSTEMUSER_ID = ?, UNAPPLYDATE = ?, UNAPPLYTIMESTAMP = ?, UNAPPLYSYSTEMUSER_ID = ?, UNAPPLIED_YN = ?, ORIGIN = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where CASHAPPLICATION_ID = ?";
		LOAD = SELECT + " where CASHAPPLICATION_ID = ?";
		REMOVE = "delete from CASHAPPLICATION where CASHAPPLICATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CASHAPPLICATION where CASHAPPLICATION_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CashApplication po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// No row for the id raises an SQLException carrying
				// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	/**
	 * Reads columns by position in SELECT order, so a column added to COLUMNS needs a setter here
	 * at the same place.
	 */
	private static void read(ResultSet rs, CashApplication po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setCreditARTransaction(new ARTransaction(rs.getLong(i++)));
		po.setDebitARTransaction(new ARTransaction(rs.getLong(i++)));
		po.setAmount(rs.getDouble(i++));
		po.setApplyDate(rs.getDate(i++));
		po.setApplyTimestamp(rs.getTimestamp(i++));
		po.setApplySystemUserID(rs.getLong(i++));
		po.setUnapplyDate(rs.getTimestamp(i++));
		po.setUnapplyTimestamp(rs.getTimestamp(i++));
		po.setUnapplySystemUserID(rs.getLong(i++));
		// Anything but Y, null included, reads as not unapplied.
		po.setUnapplied_YN("Y".equals(rs.getString(i++)));
		po.setOrigin(rs.getByte(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i));
	}

	@Override
	public long create(PreparedStatement stmt, CashApplication po, long sysUserID) throws Exception {
		long id = getSequenceNextVal("SEQ_CASHAPPLICATION");
		stmt.setLong(1, id);
		// bind fills parameters 2 to 14, after the id.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		// the amount counts in the applied total of both transactions (read back by BillingService.applyCash)
		SqlRows.update("update ARTRANSACTION set TOTALAPPLIEDAMOUNT = nvl(TOTALAPPLIEDAMOUNT, 0) + ? where ARTRANSACTION_ID in (?, ?)", po.getAmount(),
				po.getCreditARTransaction().getID(), po.getDebitARTransaction().getID());
		// Runs after the totals are raised: a debit of 100 with 60 already applied and a new
		// application of 40 reaches 100 and is closed.
		closeWhenApplied(po);
		return id;
	}

	/**
	 * The applied totals move by the new counted amount minus the stored one, an unapplied row
	 * counting 0 on either side. A stored 100 changed to 80 subtracts 20; a stored 100 now
	 * unapplied subtracts 100. This runs before the row update, while the subquery still sees the
	 * old amount.
	 */
	@Override
	public void store(PreparedStatement stmt, CashApplication po, long sysUserID) throws Exception {
		// what the stored amount changes by counts in the applied total of both transactions too
		SqlRows.update("update ARTRANSACTION set TOTALAPPLIEDAMOUNT = nvl(TOTALAPPLIEDAMOUNT, 0) + ?"
				+ " - (select case when UNAPPLIED_YN = 'Y' then 0 else AMOUNT end from CASHAPPLICATION where CASHAPPLICATION_ID = ?)"
				+ " where ARTRANSACTION_ID in (?, ?)", po.isUnapplied_YN() ? 0d : po.getAmount(), po.getID(), po.getCreditARTransaction().getID(),
				po.getDebitARTransaction().getID());
		// Reopening uses the same 0.005 tolerance as closeWhenApplied, so only a transaction that
		// would not close again is reopened.
		if (po.isUnapplied_YN()) {
			// an unapplied amount leaves the transactions open again
			SqlRows.update("update ARTRANSACTION set ISOPEN_YN = 'Y' where ARTRANSACTION_ID in (?, ?) and abs(AMOUNT - nvl(TOTALAPPLIEDAMOUNT, 0)) > 0.005",
					po.getCreditARTransaction().getID(), po.getDebitARTransaction().getID());
		}
		// Runs on every store, so raising an amount until the total meets the transaction's amount
		// closes it here.
		closeWhenApplied(po);
		// bind returns 14, the place of the id in the where clause.
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	/** A transaction of the application with nothing left open (its applied total is its amount) is closed. */
	private static void closeWhenApplied(CashApplication po) throws ServerArchipelException {
		// The 0.005 tolerance absorbs rounding of the double amounts: AMOUNT 50 with 49.996
		// applied differs by 0.004 and closes.
		SqlRows.update("update ARTRANSACTION set ISOPEN_YN = 'N' where ARTRANSACTION_ID in (?, ?) and abs(AMOUNT - nvl(TOTALAPPLIEDAMOUNT, 0)) <= 0.005",
				po.getCreditARTransaction().getID(), po.getDebitARTransaction().getID());
	}

	private static int bind(PreparedStatement stmt, int i, CashApplication po, long sysUserID) throws SQLException {
		stmt.setLong(i++, po.getCreditARTransaction().getID());
		stmt.setLong(i++, po.getDebitARTransaction().getID());
		stmt.setDouble(i++, po.getAmount());
		// The apply date becomes a java.sql.Date through its millisecond value; null stays null.
		stmt.setDate(i++, po.getApplyDate() == null ? null : new java.sql.Date(po.getApplyDate().getTime()));
		stmt.setTimestamp(i++, po.getApplyTimestamp());
		stmt.setLong(i++, po.getApplySystemUserID());
		stmt.setTimestamp(i++, po.getUnapplyDate());
		stmt.setTimestamp(i++, po.getUnapplyTimestamp());
		stmt.setLong(i++, po.getUnapplySystemUserID());
		stmt.setString(i++, po.isUnapplied_YN() ? "Y" : "N");
		stmt.setByte(i++, po.getOrigin());
		stmt.setLong(i++, sysUserID);
		// TIMESTAMP is the time of the write, not a value taken from the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The application (not unapplied) of the credit to the debit, or null. */
	@Override
	public CashApplication getExistingCashApplication(long debitARTransactionID, long creditARTransactionID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(EXISTING);
			stmt.setLong(1, debitARTransactionID);
			stmt.setLong(2, creditARTransactionID);
			rs = stmt.executeQuery();
			// Only the first matching row is read; with none, null is returned.
			if (rs.next()) {
				CashApplication ca = new CashApplication();
				read(rs, ca);
				return ca;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
