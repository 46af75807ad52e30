/*
 * Maps rows of SYSTEMUSERPREFERENCE to SystemUserPreference objects. The constructor fills the
 * inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO templates. loadInfo, create and
 * store receive a prepared statement and bind parameters in the order those templates list them,
 * with bind shared for name, value and user ID. select runs criteria or ad hoc queries built on
 * SELECT through the connection from Transaction.getConnection, and getSystemUserPreferences turns
 * one user's rows into a map keyed by name.
 */
package obvatia.dal.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import java.util.HashMap;
import java.util.Map;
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
 * Persistence Delegator for <code>SystemUserPreference</code> (table SYSTEMUSERPREFERENCE), the web preferences of the system users (SYSTEMUSER_ID is the user they belong to).
 */
@Repository
public class PDSystemUserPreference extends PersistenceDelegate<SystemUserPreference> implements IPDSystemUserPreference {

	/**
	 * Shared by the SQL templates and getDBColumnByProperty; its order (NAME, then PREFVALUE) must
	 * match bind and read, so adding a column means changing getParams(2), bind and read together.
	 */
	private static final String COLUMNS = "NAME, PREFVALUE";

	/**
	 * The column order fixes read's positions: ID 1, NAME 2, PREFVALUE 3, SYSTEMUSER_ID 4,
	 * TIMESTAMP 5.
	 */
	private static final String SELECT = "select SYSTEMUSERPREFERENCE_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSERPREFERENCE";

	public PDSystemUserPreference() {
		// Parameter 1 is the new ID, 2 and 3 are COLUMNS, 4 is the user ID; TIMESTAMP comes from
		// the database's systimestamp and is never bound.
		CREATE = "insert into SYSTEMUSERPREFERENCE (SYSTEMUSERPREFERENCE_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(2) + ", ?, systimestamp)";
		// The replace turns "NAME, PREFVALUE" into "NAME = ?, PREFVALUE", and the appended " = ?"
		// completes it, giving parameters 1-2 for the columns, 3 for the user and 4 for the ID, as
		// store binds them.
		STORE = "update SYSTEMUSERPREFERENCE set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where SYSTEMUSERPREFERENCE_ID = ?";
		REMOVE = "delete from SYSTEMUSERPREFERENCE where SYSTEMUSERPREFERENCE_ID = ?";
		LOAD = SELECT + " where SYSTEMUSERPREFERENCE_ID = ?";
		// Locks the row with for update and returns its owner and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSERPREFERENCE where SYSTEMUSERPREFERENCE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SystemUserPreference po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			// An empty result raises an SQLException carrying NO_DATA_FOUND as its vendor code
			// instead of leaving po unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	/**
	 * Reads by position as SELECT lists the columns, and returns po so select can add the filled
	 * object directly.
	 */
	private static SystemUserPreference read(ResultSet rs, SystemUserPreference po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setName(rs.getString(2));
		po.setValue(rs.getString(3));
		po.setSystemUserID(rs.getLong(4));
		po.setTimestamp(rs.getTimestamp(5));
		return po;
	}

	/**
	 * Binds at i, i+1 and i+2 and returns the next free index: from 1 it returns 4, which store
	 * uses for the ID.
	 */
	private static int bind(PreparedStatement stmt, int i, SystemUserPreference po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getName());
		stmt.setString(i++, po.getValue());
		// The owner written is the sysUserID argument, not po.getSystemUserID().
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, SystemUserPreference po, long sysUserID) throws Exception {
		// The ID is returned to the caller; this method does not set it on po.
		long id = getTableNextID("SYSTEMUSERPREFERENCE");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SystemUserPreference po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Commas on both sides allow only whole-name matches against
		// ",NAME,PREFVALUE,SYSTEMUSERPREFERENCE_ID,": "name" gives NAME, while "pref" does not
		// match inside PREFVALUE and goes to the superclass.
		String column = property.toUpperCase();
		if (("," + COLUMNS.replace(" ", "") + ",SYSTEMUSERPREFERENCE_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<SystemUserPreference> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	/**
	 * A null where means no filter, and rows always come back in ID order. The criteria's
	 * variables are bound from 1, and the extra params follow after them.
	 */
	protected ArrayList<SystemUserPreference> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<SystemUserPreference> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by SYSTEMUSERPREFERENCE_ID");
			int i = 1;
			if (sc != null) {
				// The index returned by doBindVariables is where the extra params start.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new SystemUserPreference()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// rs and stmt, either possibly still null, go to DbUtils.close on every path.
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException {
		Map<String, SystemUserPreference> result = new HashMap<>();
		// There are no criteria, so sysUserID is bound as parameter 1.
		for (SystemUserPreference p : select("SYSTEMUSER_ID = ?", null, sysUserID)) {
			// With duplicate names, the later row in ID order overwrites the earlier one, so the
			// highest ID wins.
			result.put(p.getName(), p);
		}
		return result;
	}

	@Override
	public void storeInfo(SystemUserPreference preference) throws ServerArchipelException {
		store(preference);
	}
}
