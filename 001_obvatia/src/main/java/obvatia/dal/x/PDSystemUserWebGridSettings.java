/*
 * Maps rows of the SYSTEMUSERWEBGRIDSETTINGS table to SystemUserWebGridSettings objects and back.
 * The constructor fills the base class's statement strings; create, store and loadInfo then bind
 * parameters into those prepared statements. read maps columns by position in SELECT order, and
 * select runs filtered queries for both getCollection and the per-user, per-component lookup.
 */
package obvatia.dal.x;

import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.dal.x.IPDSystemUserWebGridSettings;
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
 * Persistence Delegator for <code>SystemUserWebGridSettings</code> (table SYSTEMUSERWEBGRIDSETTINGS) (SYSTEMUSER_ID is the user they belong to).
 */
@Repository
public class PDSystemUserWebGridSettings extends PersistenceDelegate<SystemUserWebGridSettings> implements IPDSystemUserWebGridSettings {

	/**
	 * Drives CREATE, STORE and getDBColumnByProperty; a new column here also needs read, bind and
	 * the getParams(2) count changed.
	 */
	private static final String COLUMNS = "COMPONENT, SETTINGVALUE";

	/**
	 * Column order fixes the positions read uses: 1 ID, 2 COMPONENT, 3 SETTINGVALUE, 4
	 * SYSTEMUSER_ID, 5 TIMESTAMP.
	 */
	private static final String SELECT = "select SYSTEMUSERWEBGRIDSETTINGS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSERWEBGRIDSETTINGS";

	public PDSystemUserWebGridSettings() {
		CREATE = "insert into SYSTEMUSERWEBGRIDSETTINGS (SYSTEMUSERWEBGRIDSETTINGS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(2) + ", ?, systimestamp)";
		// "COMPONENT, SETTINGVALUE" becomes "COMPONENT = ?, SETTINGVALUE" and the appended " = ?"
		// completes it; bind fills parameters 1 to 3 and store puts the ID at 4.
		STORE = "update SYSTEMUSERWEBGRIDSETTINGS set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where SYSTEMUSERWEBGRIDSETTINGS_ID = ?";
		REMOVE = "delete from SYSTEMUSERWEBGRIDSETTINGS where SYSTEMUSERWEBGRIDSETTINGS_ID = ?";
		LOAD = SELECT + " where SYSTEMUSERWEBGRIDSETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSERWEBGRIDSETTINGS where SYSTEMUSERWEBGRIDSETTINGS_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SystemUserWebGridSettings po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row is raised as an SQLException carrying NO_DATA_FOUND as its vendor
				// code rather than leaving the object unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static SystemUserWebGridSettings read(ResultSet rs, SystemUserWebGridSettings po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setComponent(rs.getString(2));
		po.setValue(rs.getString(3));
		po.setSystemUserID(rs.getLong(4));
		po.setTimestamp(rs.getTimestamp(5));
		return po;
	}

	/**
	 * Sets component, value and user ID from index i and returns the next free index.
	 */
	private static int bind(PreparedStatement stmt, int i, SystemUserWebGridSettings po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getComponent());
		stmt.setString(i++, po.getValue());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, SystemUserWebGridSettings po, long sysUserID) throws Exception {
		// The new ID goes into parameter 1, so bind starts at 2, and it is returned to the caller.
		long id = getTableNextID("SYSTEMUSERWEBGRIDSETTINGS");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SystemUserWebGridSettings po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// Commas around every name make only whole names match: "component" finds ",COMPONENT,",
		// while "comp" does not and falls to the base class.
		if (("," + COLUMNS.replace(" ", "") + ",SYSTEMUSERWEBGRIDSETTINGS_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<SystemUserWebGridSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<SystemUserWebGridSettings> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<SystemUserWebGridSettings> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ordering by ID makes the lookup below return the lowest ID when a user has duplicate
			// rows for one component.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by SYSTEMUSERWEBGRIDSETTINGS_ID");
			int i = 1;
			if (sc != null) {
				// Criteria variables bind first; the extra params continue from the index it
				// returns.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new SystemUserWebGridSettings()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs whether the query succeeded or not.
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public SystemUserWebGridSettings findGridSettingsBySystemUserAndPage(long systemUserID, String component) throws ServerArchipelException {
		// Null criteria means only the two params bind, at indexes 1 and 2; no match yields null.
		ArrayList<SystemUserWebGridSettings> l = select("SYSTEMUSER_ID = ? and COMPONENT = ?", null, systemUserID, component);
		return l.isEmpty() ? null : l.get(0);
	}
}
