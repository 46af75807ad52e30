/*
 * Persists log entries of web-service calls in WEBSERVICELOG and finds the latest entry for a
 * reference and log type. The constructor fills the inherited SQL templates, and the create, store
 * and load hooks follow their placeholder and column order. bind writes the six shared columns and
 * returns the next index. create uses that index for a sequence ID and store for the row's own ID.
 * read maps the shared SELECT column order by position for both loadInfo and getWebSrvLog.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The log of the calls to outside web services, such as the payment gateway (WEBSERVICELOG): per
 * entry its reference (e.g. the credit card transaction), log type, status code and message.
 */
@Repository
public class PDWebServiceLog extends PersistenceDelegate<WebServiceLog> implements IPDWebServiceLog {

	/**
	 * read maps these columns by position, so a change to this order needs the same change in
	 * read.
	 */
	private static final String SELECT = "select WEBSERVICELOG_ID, CODE, MESSAGE, REFERENCE, LOGTYPE, SYSTEMUSER_ID, TIMESTAMP from WEBSERVICELOG";

	public PDWebServiceLog() {
		// The ID is the last placeholder here and in STORE, so one bind serves both statements.
		CREATE = "insert into WEBSERVICELOG (CODE, MESSAGE, REFERENCE, LOGTYPE, SYSTEMUSER_ID, TIMESTAMP, WEBSERVICELOG_ID) values (?, ?, ?, ?, ?, ?, ?)";
		STORE = "update WEBSERVICELOG set CODE = ?, MESSAGE = ?, REFERENCE = ?, LOGTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBSERVICELOG_ID = ?";
		LOAD = SELECT + " where WEBSERVICELOG_ID = ?";
		REMOVE = "delete from WEBSERVICELOG where WEBSERVICELOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBSERVICELOG where WEBSERVICELOG_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebServiceLog po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			// An ID without a row raises an SQLException carrying the NO_DATA_FOUND code, so the
			// object is never left half filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static void read(ResultSet rs, WebServiceLog po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setCode(rs.getString(2));
		po.setMessage(rs.getString(3));
		po.setReference(rs.getString(4));
		po.setLogType(rs.getString(5));
		// getLong gives 0 when SYSTEMUSER_ID is NULL.
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
	}

	@Override
	public long create(PreparedStatement stmt, WebServiceLog po, long sysUserID) throws Exception {
		// The new ID comes from SEQ_WEBSERVICELOG before the insert, and the caller receives it as
		// the result.
		long id = getSequenceNextVal("SEQ_WEBSERVICELOG");
		// bind fills positions 1 to 6 and returns 7, which is the ID's position in both CREATE and
		// STORE.
		stmt.setLong(bind(stmt, po, sysUserID), id);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebServiceLog po, long sysUserID) throws Exception {
		stmt.setLong(bind(stmt, po, sysUserID), po.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, WebServiceLog po, long sysUserID) throws SQLException {
		int i = 1;
		stmt.setString(i++, po.getCode());
		stmt.setString(i++, po.getMessage());
		stmt.setString(i++, po.getReference());
		stmt.setString(i++, po.getLogType());
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is always the current time, not the timestamp held by the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The latest entry of the log type for the reference; null when none. */
	@Override
	public WebServiceLog getWebSrvLog(String reference, String logType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Descending ID order puts the entry with the highest ID first, and only that row is
			// read.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where REFERENCE = ? and LOGTYPE = ? order by WEBSERVICELOG_ID desc");
			stmt.setString(1, reference);
			stmt.setString(2, logType);
			rs = stmt.executeQuery();
			if (rs.next()) {
				WebServiceLog log = new WebServiceLog();
				read(rs, log);
				return log;
			}
		} catch (Exception e) {
			// If handle returns after an error, the method falls through to null, the same result
			// as when no entry matches.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
