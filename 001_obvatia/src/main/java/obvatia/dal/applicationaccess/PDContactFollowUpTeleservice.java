/*
 * Maps ContactFollowUpTeleservice objects to CONTACTFOLLOWUPTELESERVICE rows, one per follow-up
 * note, using the key the object already carries instead of generating one. The constructor fills
 * the SQL strings of the inherited PersistenceDelegate, and the overridden loadInfo, create and
 * store bind parameters to the statements built from them. They share read and bind, so the column
 * order stays the same everywhere. getCollection turns selection criteria into a where clause and
 * lists the matching rows through select.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactFollowUpTeleservice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>ContactFollowUpTeleservice</code> (table CONTACTFOLLOWUPTELESERVICE), keyed by the follow-up note.
 */
@Repository
public class PDContactFollowUpTeleservice extends PersistenceDelegate<ContactFollowUpTeleservice> implements IPDContactFollowUpTeleservice {

	private static final String COLUMNS = "NOTE_ID";

	private static final String SELECT = "select CONTACTFOLLOWUPNOTE_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from CONTACTFOLLOWUPTELESERVICE";

	public PDContactFollowUpTeleservice() {
		CREATE = "insert into CONTACTFOLLOWUPTELESERVICE (CONTACTFOLLOWUPNOTE_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(1) + ", ?, systimestamp)";
		// Replacing each comma with " = ?," and appending " = ?" turns the column list into
		// assignments; with the single column NOTE_ID there is no comma, so the result is just
		// "NOTE_ID = ?".
		STORE = "update CONTACTFOLLOWUPTELESERVICE set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where CONTACTFOLLOWUPNOTE_ID = ?";
		REMOVE = "delete from CONTACTFOLLOWUPTELESERVICE where CONTACTFOLLOWUPNOTE_ID = ?";
		LOAD = SELECT + " where CONTACTFOLLOWUPNOTE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTACTFOLLOWUPTELESERVICE where CONTACTFOLLOWUPNOTE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContactFollowUpTeleservice po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row for the key is reported as an SQLException carrying
				// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static ContactFollowUpTeleservice read(ResultSet rs, ContactFollowUpTeleservice po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setNoteId(rs.getLong(2));
		po.setSystemUserID(rs.getLong(3));
		po.setTimestamp(rs.getTimestamp(4));
		return po;
	}

	/**
	 * Binds NOTE_ID and then the acting user from index i and returns the next free index, so
	 * create (starting at 2 after the key) and store (starting at 1, key last) both match their
	 * SQL.
	 */
	private static int bind(PreparedStatement stmt, int i, ContactFollowUpTeleservice po, long sysUserID) throws SQLException {
		stmt.setLong(i++, po.getNoteId());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, ContactFollowUpTeleservice po, long sysUserID) throws Exception {
		// keyed by the follow-up note it belongs to
		long id = po.getID();
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContactFollowUpTeleservice po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// Wrapping the list in commas makes only whole names match: "note_id" becomes ",NOTE_ID,"
		// and is found, while "NOTE" is not; other properties go to the inherited mapping.
		if (("," + COLUMNS.replace(" ", "") + ",CONTACTFOLLOWUPNOTE_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<ContactFollowUpTeleservice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<ContactFollowUpTeleservice> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<ContactFollowUpTeleservice> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by CONTACTFOLLOWUPNOTE_ID");
			int i = 1;
			if (sc != null) {
				// The criteria placeholders come first, and the returned index is where the extra
				// params continue.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new ContactFollowUpTeleservice()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
