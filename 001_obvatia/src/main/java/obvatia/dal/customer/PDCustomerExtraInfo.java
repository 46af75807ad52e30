/*
 * Maps each CustomerExtraInfo to one CUSTOMEREXTRAINFO row keyed by its own id, with the four
 * booleans stored as 'Y' or 'N' text. The constructor prepares the SQL that the base class runs.
 * create and store share bind, which writes the eight columns after the id in one fixed order and
 * returns the next free parameter position. countOf backs the three per-customer queries, each
 * counting the rows that match the customer's id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the extra settings of a customer (table CUSTOMEREXTRAINFO, one row per customer):
 * exchange charge, merchandise buy-out charge, special size charge, uniform assistant and store
 * number.
 */
@Repository
public class PDCustomerExtraInfo extends PersistenceDelegate<CustomerExtraInfo> implements IPDCustomerExtraInfo {

	/**
	 * String.format fills %s with a column name, so the query counts the customer's rows where
	 * that flag is 'Y'.
	 */
	private static final String FLAG_OF_CUSTOMER = "select count(*) from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? and %s = 'Y'";

	public PDCustomerExtraInfo() {
		CREATE = "insert into CUSTOMEREXTRAINFO (CUSTOMEREXTRAINFO_ID, CUSTOMER_ID, CHARGEEXCHANGECHARGE, MERCHANDISEBUYOUTCHARGE, SPECIALSIZECHARGE, "
				+ "MYUNIFORMASSISTALLOW, STORENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update CUSTOMEREXTRAINFO set CUSTOMER_ID = ?, CHARGEEXCHANGECHARGE = ?, MERCHANDISEBUYOUTCHARGE = ?, SPECIALSIZECHARGE = ?, "
				+ "MYUNIFORMASSISTALLOW = ?, STORENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMEREXTRAINFO_ID = ?";
		LOAD = "select CUSTOMER_ID, CHARGEEXCHANGECHARGE, MERCHANDISEBUYOUTCHARGE, SPECIALSIZECHARGE, MYUNIFORMASSISTALLOW, STORENUMBER, "
				+ "SYSTEMUSER_ID, TIMESTAMP from CUSTOMEREXTRAINFO where CUSTOMEREXTRAINFO_ID = ?";
		REMOVE = "delete from CUSTOMEREXTRAINFO where CUSTOMEREXTRAINFO_ID = ?";
		// Locks the row for the rest of the transaction and returns who last wrote it and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMEREXTRAINFO where CUSTOMEREXTRAINFO_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerExtraInfo po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("No CUSTOMEREXTRAINFO " + po.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The reads follow the column order of LOAD, so adding a column means changing both in
			// step.
			int i = 1;
			po.setCustomerID(rs.getLong(i++));
			// Any value other than 'Y', including null, reads as false.
			po.setChargeExchangeCharge("Y".equals(rs.getString(i++)));
			po.setMerchandiseBuyoutCharge("Y".equals(rs.getString(i++)));
			po.setSpecialSizeCharge("Y".equals(rs.getString(i++)));
			po.setMyUniformAssistAllow("Y".equals(rs.getString(i++)));
			po.setStoreNumber(rs.getString(i++));
			po.setSystemUserID(rs.getLong(i++));
			po.setTimestamp(rs.getTimestamp(i++));
		}
	}

	@Override
	public long create(PreparedStatement stmt, CustomerExtraInfo po, long sysUserID) throws Exception {
		// The id comes from getTableNextID before the insert and fills parameter 1; bind then
		// fills parameters 2 to 9, matching the nine placeholders of CREATE.
		long id = getTableNextID("CUSTOMEREXTRAINFO");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerExtraInfo po, long sysUserID) throws Exception {
		// bind fills parameters 1 to 8 and returns 9, the position of the id in the where clause.
		stmt.setLong(bind(stmt, 1, po, sysUserID), po.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, int i, CustomerExtraInfo po, long sysUserID) throws SQLException {
		stmt.setLong(i++, po.getCustomerID());
		stmt.setString(i++, po.isChargeExchangeCharge() ? "Y" : "N");
		stmt.setString(i++, po.isMerchandiseBuyoutCharge() ? "Y" : "N");
		stmt.setString(i++, po.isSpecialSizeCharge() ? "Y" : "N");
		stmt.setString(i++, po.isMyUniformAssistAllow() ? "Y" : "N");
		stmt.setString(i++, po.getStoreNumber());
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is the time of writing, not the object's own timestamp.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * Runs a count query with the customer's id as its only parameter and is true when the count
	 * is above zero.
	 */
	private boolean countOf(String sql, long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the exception handler returns instead of throwing.
		return false;
	}

	@Override
	public boolean isCustomerUsingExchangeCharge(long customerID) throws ServerArchipelException {
		return countOf(String.format(FLAG_OF_CUSTOMER, "CHARGEEXCHANGECHARGE"), customerID);
	}

	@Override
	public boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException {
		return countOf(String.format(FLAG_OF_CUSTOMER, "MERCHANDISEBUYOUTCHARGE"), customerID);
	}

	@Override
	public boolean existsCustomerInCustomerExtraInfo(long customerID) throws ServerArchipelException {
		return countOf("select count(*) from CUSTOMEREXTRAINFO where CUSTOMER_ID = ?", customerID);
	}
}
