/*
 * Maps ContactTeleservices objects to CONTACTTELESERVICES rows keyed by the contact ID, so create
 * stores the ID the object already has and returns it unchanged. The constructor sets the
 * inherited SQL strings, and loadInfo, create and store bind their parameters by fixed position to
 * match them. existsContactTeleservices checks by count whether a contact has a row.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactTeleservices;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>ContactTeleservices</code> (table CONTACTTELESERVICES, keyed by
 * the contact).
 */
@Repository
public class PDContactTeleservices extends PersistenceDelegate<ContactTeleservices> implements IPDContactTeleservices {

	public PDContactTeleservices() {
		CREATE = "insert into CONTACTTELESERVICES (CONTACT_ID, SR_NUMBER, TASK_ID, SUBJECT_EMAIL, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?, systimestamp)";
		STORE = "update CONTACTTELESERVICES set SR_NUMBER = ?, TASK_ID = ?, SUBJECT_EMAIL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp "
				+ "where CONTACT_ID = ?";
		REMOVE = "delete from CONTACTTELESERVICES where CONTACT_ID = ?";
		// CONTACT_ID is not selected because loadInfo already knows it from the object it fills.
		LOAD = "select SR_NUMBER, TASK_ID, SUBJECT_EMAIL, SYSTEMUSER_ID, TIMESTAMP from CONTACTTELESERVICES where CONTACT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTACTTELESERVICES where CONTACT_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContactTeleservices po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row surfaces as an SQLException with
				// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setSrNumber(rs.getString(1));
			po.setTaskId(rs.getLong(2));
			po.setSubjectEmail(rs.getString(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		}
	}

	@Override
	public long create(PreparedStatement stmt, ContactTeleservices po, long sysUserID) throws Exception {
		// Parameters follow the insert's column order: contact ID, SR number, task ID, subject
		// e-mail, then the user; the timestamp comes from systimestamp.
		stmt.setLong(1, po.getID());
		stmt.setString(2, po.getSrNumber());
		stmt.setLong(3, po.getTaskId());
		stmt.setString(4, po.getSubjectEmail());
		stmt.setLong(5, sysUserID);
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContactTeleservices po, long sysUserID) throws Exception {
		stmt.setString(1, po.getSrNumber());
		stmt.setLong(2, po.getTaskId());
		stmt.setString(3, po.getSubjectEmail());
		stmt.setLong(4, sysUserID);
		// The contact ID goes last because it fills the where clause that follows the four set
		// columns.
		stmt.setLong(5, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public boolean existsContactTeleservices(long contactId) throws ServerArchipelException {
		try (PreparedStatement stmt = obvatia.dal.Transaction.getConnection().prepareStatement(
				"select count(*) from CONTACTTELESERVICES where CONTACT_ID = ?")) {
			stmt.setLong(1, contactId);
			try (ResultSet rs = stmt.executeQuery()) {
				// An empty result and a count of 0 both give false; a failure is passed to the
				// handler and, if that returns, also yields false.
				return rs.next() && rs.getLong(1) > 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		}
	}
}
