/*
 * Finds the customers due a statement, works out their open balance and writes one customer's
 * statement at a cut-off date. getCustomersForStatement picks bill-to customers of a business unit
 * with open AR transactions, getOpenBalance gives each one's signed open total, and
 * createStatement writes the header, its lines and the finance charges put on it. Every query runs
 * on Transaction.getConnection(). createStatement takes the balance as given and does not
 * recompute it from the lines it writes.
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
 * Statements: INVOICEHEADER rows of document type 2 with their STATEMENTLINE rows, one per open
 * AR transaction of the customer at the cut-off date; outstanding finance charges go on them too.
 * A statement's number (INVOICENUMBER, by which statements are printed and looked up) is its ID.
 */
@Repository
public class PDStatement implements IPDStatement {

	private static final int DOCUMENTTYPE_STATEMENT = 2;

	/**
	 * Each optional filter is written as (? = 0 or ...) or (? is null or ...) and bound twice, so
	 * 0 or null switches it off; 12 parameters in all, and chain codes compare as strings.
	 */
	private static final String CUSTOMERS =
			"select distinct AR.BILLTOCUSTOMER_LINK_ID"
			+ "  from ARTRANSACTION AR, CUSTOMER C"
			+ " where AR.BILLTOCUSTOMER_LINK_ID = C.CUSTOMER_ID"
			+ "   and AR.BUSINESSUNIT_ID = ?"
			+ "   and AR.ISOPEN_YN = 'Y'"
			+ "   and AR.ARTRANSACTIONDATE <= ?"
			+ "   and (? = 0 or C.CUSTOMERNUMBER >= ?)"
			+ "   and (? = 0 or C.CUSTOMERNUMBER <= ?)"
			+ "   and (? = 0 or C.STATEMENTFREQUENCY_ID = ?)"
			+ "   and (? is null or (select CH.CODE from CHAIN CH where CH.CHAIN_ID = C.CHAIN_ID) >= ?)"
			+ "   and (? is null or (select CH.CODE from CHAIN CH where CH.CHAIN_ID = C.CHAIN_ID) <= ?)"
			+ " order by 1";

	/**
	 * Signed open amount: debits count plus and credits minus, each less its applied part; a debit
	 * of 100 with 30 applied and an unapplied credit of 20 give 70 - 20 = 50.
	 */
	private static final String BALANCE =
			"select nvl(sum(case when AR.DEBITCREDIT = 'D' then 1 else -1 end * (AR.AMOUNT - nvl(AR.TOTALAPPLIEDAMOUNT, 0))), 0)"
			+ "  from ARTRANSACTION AR"
			+ " where AR.BILLTOCUSTOMER_LINK_ID = ?"
			+ "   and AR.ISOPEN_YN = 'Y'"
			+ "   and AR.ARTRANSACTIONDATE <= ?";

	private static final String CREATE_HEADER =
			"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, CUSTOMER_ID, DEBTOR_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID,"
			+ " INVOICEDATE, ENDDATE, PAYTHISAMOUNT, INVOICELAYOUT_ID, SYSTEMUSER_ID, TIMESTAMP)"
			+ " values (?, ?, " + DOCUMENTTYPE_STATEMENT + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * One line per open transaction up to the cut-off, each with the same signed open amount
	 * BALANCE sums, so the lines add up to getOpenBalance at that date.
	 */
	private static final String CREATE_LINES =
			"insert into STATEMENTLINE (STATEMENTLINE_ID, STATEMENTHEADER_ID, ARTRANSACTION_ID, AMOUNT, SYSTEMUSER_ID, TIMESTAMP)"
			+ " select SEQ_STATEMENTLINE.nextval, ?, AR.ARTRANSACTION_ID,"
			+ "        case when AR.DEBITCREDIT = 'D' then 1 else -1 end * (AR.AMOUNT - nvl(AR.TOTALAPPLIEDAMOUNT, 0)), ?, ?"
			+ "   from ARTRANSACTION AR"
			+ "  where AR.BILLTOCUSTOMER_LINK_ID = ?"
			+ "    and AR.ISOPEN_YN = 'Y'"
			+ "    and AR.ARTRANSACTIONDATE <= ?";

	/**
	 * Moves every pending (status 0) finance charge of the customer onto the statement as status
	 * 1.
	 */
	private static final String FINANCECHARGES_ON_STATEMENT =
			"update FINANCECHARGE set STATUS = 1, STATEMENTHEADER_ID = ? where CUSTOMER_ID = ? and STATUS = 0";

	private static final String FINANCECHARGES_OF_STATEMENT =
			"select nvl(sum(AMOUNT), 0) from FINANCECHARGE where STATEMENTHEADER_ID = ?";

	private static final String UPDATE_TOTAL = "update INVOICEHEADER set PAYTHISAMOUNT = ? where INVOICEHEADER_ID = ?";

	@Override
	public List<Long> getCustomersForStatement(long businessUnitID, Date cutOffDate, long minCustNo, long maxCustNo, long frequencyID,
			String minChainCode, String maxChainCode) throws ServerArchipelException {
		List<Long> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(CUSTOMERS);
			int i = 1;
			stmt.setLong(i++, businessUnitID);
			stmt.setDate(i++, cutOffDate);
			for (long v : new long[] { minCustNo, maxCustNo, frequencyID }) {
				// Negative bounds become 0 and so turn their filter off; minCustNo -1 with
				// maxCustNo 5000 keeps customers numbered up to 5000.
				long bound = v < 0 ? 0 : v;
				stmt.setLong(i++, bound);
				stmt.setLong(i++, bound);
			}
			for (String v : new String[] { minChainCode, maxChainCode }) {
				// Empty or null chain codes bind as null, which disables that chain bound.
				String bound = v == null || v.isEmpty() ? null : v;
				stmt.setString(i++, bound);
				stmt.setString(i++, bound);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public double getOpenBalance(long customerID, Date cutOffDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(BALANCE);
			stmt.setLong(1, customerID);
			stmt.setDate(2, cutOffDate);
			rs = stmt.executeQuery();
			// nvl in the SQL already turns no rows into 0; the 0 fallbacks here cover a missing
			// row and a handled exception.
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public long createStatement(long customerID, long businessUnitID, Date statementDate, Date cutOffDate, double balance, long layoutID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long userID = sysUserID();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try {
			// The id from SEQ_INVOICEHEADER becomes both INVOICEHEADER_ID and INVOICENUMBER.
			stmt = Transaction.getConnection().prepareStatement("select SEQ_INVOICEHEADER.nextval from DUAL");
			rs = stmt.executeQuery();
			rs.next();
			long id = rs.getLong(1);
			DbUtils.close(rs, stmt);
			// Cleared so the finally block does not close this result set a second time.
			rs = null;

			stmt = Transaction.getConnection().prepareStatement(CREATE_HEADER);
			int i = 1;
			stmt.setLong(i++, id);
			stmt.setLong(i++, id);
			// The customer id fills CUSTOMER_ID, DEBTOR_ID and BILLTOCUSTOMER_LINK_ID alike.
			stmt.setLong(i++, customerID);
			stmt.setLong(i++, customerID);
			stmt.setLong(i++, customerID);
			stmt.setLong(i++, businessUnitID);
			stmt.setDate(i++, statementDate);
			stmt.setDate(i++, cutOffDate);
			// PAYTHISAMOUNT starts at the balance passed in and is raised below only when finance
			// charges are attached.
			stmt.setDouble(i++, balance);
			// A layout id of 0 or less stores NULL.
			if (layoutID > 0) {
				stmt.setLong(i++, layoutID);
			} else {
				stmt.setNull(i++, java.sql.Types.NUMERIC);
			}
			stmt.setLong(i++, userID);
			stmt.setTimestamp(i, now);
			stmt.executeUpdate();
			DbUtils.close(stmt);

			stmt = Transaction.getConnection().prepareStatement(CREATE_LINES);
			stmt.setLong(1, id);
			stmt.setLong(2, userID);
			stmt.setTimestamp(3, now);
			stmt.setLong(4, customerID);
			stmt.setDate(5, cutOffDate);
			stmt.executeUpdate();
			DbUtils.close(stmt);

			stmt = Transaction.getConnection().prepareStatement(FINANCECHARGES_ON_STATEMENT);
			stmt.setLong(1, id);
			stmt.setLong(2, customerID);
			// Only when some charge moved is the total raised: a balance of 50 with charges of 5
			// and 2.5 gives 57.5.
			if (stmt.executeUpdate() > 0) {
				DbUtils.close(stmt);
				stmt = Transaction.getConnection().prepareStatement(FINANCECHARGES_OF_STATEMENT);
				stmt.setLong(1, id);
				rs = stmt.executeQuery();
				double charges = rs.next() ? rs.getDouble(1) : 0;
				DbUtils.close(rs, stmt);
				rs = null;
				stmt = Transaction.getConnection().prepareStatement(UPDATE_TOTAL);
				stmt.setDouble(1, balance + charges);
				stmt.setLong(2, id);
				stmt.executeUpdate();
			}
			return id;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// 0 means no statement was written and the handler returned.
		return 0;
	}

	/**
	 * The session's user id, or -1 when looking up the current session or its profile throws a
	 * RuntimeException.
	 */
	private static long sysUserID() {
		try {
			return AppServer.getCurrentSession().getSysUserProfile().getID();
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
