/*
 * Creates, lists and deletes finance charges and computes the overdue balances that new charges
 * are based on. getOverdueAmounts sums the open debit amounts per bill-to customer of a business
 * unit whose invoices fell due before a cutoff date. createFinanceCharge inserts an outstanding
 * charge (status 0) for such a customer and returns the key the database generated. The queries
 * for the earliest cutoff date and for deletion cover every outstanding charge of the table, with
 * no customer filter. Each call uses the current transaction's connection and passes failures to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Finance charges (table FINANCECHARGE); STATUS 0 = outstanding, 1 = on a statement.
 */
@Repository
public class PDFinanceCharge implements IPDFinanceCharge {

	private static final String MIN_OUTSTANDING = "select min(CUTOFFDATE) from FINANCECHARGE where STATUS = 0";
	private static final String REMOVE_OUTSTANDING = "delete from FINANCECHARGE where STATUS = 0";
	/**
	 * Each open debit AR transaction counts its amount minus what has been applied, with NULL
	 * applied read as 0. For example, 100 with 30 applied plus 50 with nothing applied gives 120.
	 * The having clause drops customers whose net is 0 or less.
	 */
	private static final String OVERDUE =
			"select AR.BILLTOCUSTOMER_LINK_ID, sum(AR.AMOUNT - nvl(AR.TOTALAPPLIEDAMOUNT, 0))"
			+ "  from ARTRANSACTION AR, INVOICEHEADER IH"
			+ " where AR.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
			+ "   and AR.BUSINESSUNIT_ID = ?"
			+ "   and AR.DEBITCREDIT = 'D'"
			+ "   and AR.ISOPEN_YN = 'Y'"
			+ "   and IH.PAYMENTTERMSDUEDATE < ?"
			+ " group by AR.BILLTOCUSTOMER_LINK_ID"
			+ " having sum(AR.AMOUNT - nvl(AR.TOTALAPPLIEDAMOUNT, 0)) > 0";
	/**
	 * The key comes from SEQ_FINANCECHARGE inside the insert, and the status is fixed at 0,
	 * outstanding; the Java code binds the other seven values.
	 */
	private static final String CREATE =
			"insert into FINANCECHARGE (FINANCECHARGE_ID, CUSTOMER_ID, BUSINESSUNIT_ID, CUTOFFDATE, OVERDUEAMOUNT, AMOUNT, STATUS, SYSTEMUSER_ID, TIMESTAMP)"
			+ " values (SEQ_FINANCECHARGE.nextval, ?, ?, ?, ?, ?, 0, ?, ?)";

	/**
	 * When the session lookup throws a runtime exception, -1 is stored as the system user instead
	 * of failing the insert.
	 */
	private static long sysUserID() {
		try {
			return AppServer.getCurrentSession().getSysUserProfile().getID();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	@Override
	public Date existOutstandingFinanceChargesForCustomer() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(MIN_OUTSTANDING);
			rs = stmt.executeQuery();
			// min over no outstanding row yields SQL NULL, so null means there is no outstanding
			// charge at all.
			return rs.next() ? rs.getDate(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public void removeFinanceChargesForCustomer() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(REMOVE_OUTSTANDING);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<Object[]> getOverdueAmounts(long businessUnitID, Date cutOffDate) throws ServerArchipelException {
		List<Object[]> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(OVERDUE);
			stmt.setLong(1, businessUnitID);
			stmt.setDate(2, cutOffDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each element holds the bill-to customer ID as a Long at index 0 and the overdue
				// sum as a Double at index 1.
				result.add(new Object[] { Long.valueOf(rs.getLong(1)), Double.valueOf(rs.getDouble(2)) });
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public long createFinanceCharge(long customerID, long businessUnitID, Date cutOffDate, double overdueAmount, double amount)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The key column is named so that getGeneratedKeys can return the value the sequence
			// produced inside the insert.
			stmt = Transaction.getConnection().prepareStatement(CREATE, new String[] { "FINANCECHARGE_ID" });
			int i = 1;
			stmt.setLong(i++, customerID);
			stmt.setLong(i++, businessUnitID);
			stmt.setDate(i++, cutOffDate);
			stmt.setDouble(i++, overdueAmount);
			stmt.setDouble(i++, amount);
			stmt.setLong(i++, sysUserID());
			stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
			try (ResultSet keys = stmt.getGeneratedKeys()) {
				// 0 means no key came back; the same 0 is returned when the handler returns after
				// a failure.
				return keys.next() ? keys.getLong(1) : 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}
}
