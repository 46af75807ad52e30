/*
 * Maps DatabaseScript objects to rows of DATABASESCRIPT through JDBC. The constructor fills in the
 * base class's insert, update, delete, load and lock statements; create, store and loadInfo bind
 * and read those statements, while getActiveScript and getCollection run their own queries on the
 * current transaction's connection. Every read goes through read and every write through bind, so
 * the column order of COLUMNS, the positions read uses and the bind order must stay in step. The
 * active flag is stored as "Y" or "N".
 */
package obvatia.dal.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence Delegator for <code>DatabaseScript</code> (table DATABASESCRIPT).
 */
@Repository
public class PDDatabaseScript extends PersistenceDelegate<DatabaseScript> implements IPDDatabaseScript {

	/**
	 * Order matters: column 1 is the id, and read takes columns 2 to 6 by position.
	 */
	private static final String COLUMNS = "DATABASESCRIPT_ID, CODE, SCRIPT, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

	public PDDatabaseScript() {
		CREATE = "insert into DATABASESCRIPT (" + COLUMNS + ") values (" + getParams(6) + ")";
		// The five data columns come first and the id last, matching store, which binds through
		// bind and then sets the id at index 6.
		STORE = "update DATABASESCRIPT set CODE = ?, SCRIPT = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DATABASESCRIPT_ID = ?";
		REMOVE = "delete from DATABASESCRIPT where DATABASESCRIPT_ID = ?";
		LOAD = "select " + COLUMNS + " from DATABASESCRIPT where DATABASESCRIPT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DATABASESCRIPT where DATABASESCRIPT_ID = ? for update";
	}

	@Override
	public boolean getActiveScript(long databaseScriptID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select ACTIVE from DATABASESCRIPT where DATABASESCRIPT_ID = ?");
			stmt.setLong(1, databaseScriptID);
			rs = stmt.executeQuery();
			// False both when no row has the id and when ACTIVE holds anything but "Y", null
			// included.
			return rs.next() && "Y".equals(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<DatabaseScript> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DatabaseScript> list = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// Without criteria the query returns every script, sorted by CODE.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from DATABASESCRIPT"
					+ (where == null ? "" : " where " + where) + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DatabaseScript ds = new DatabaseScript(rs.getLong(1));
				read(rs, ds);
				list.add(ds);
			}
		} catch (Exception e) {
			// Scripts read before a failure stay in the returned list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DatabaseScript po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static void read(ResultSet rs, DatabaseScript ds) throws SQLException {
		ds.setCode(rs.getString(2));
		ds.setScript(rs.getString(3));
		ds.setActive("Y".equals(rs.getString(4)));
		ds.setSystemUserID(rs.getLong(5));
		ds.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public long create(PreparedStatement stmt, DatabaseScript po, long sysUserID) throws Exception {
		long id = getTableNextID("DATABASESCRIPT");
		po.setID(id);
		int index = 1;
		stmt.setLong(index++, id);
		// bind fills indexes 2 to 6 (code, script, active, user, timestamp) after the id at 1.
		index = bind(stmt, index, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DatabaseScript po, long sysUserID) throws Exception {
		int index = bind(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// No row updated means the id does not exist; it is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int index, DatabaseScript po, long sysUserID) throws SQLException {
		// One timestamp goes both into the row and onto the object, so the object shows the stored
		// time.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getScript());
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, now);
		po.setTimestamp(now);
		return index;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("code".equalsIgnoreCase(property)) {
			return "CODE";
		}
		if ("active".equalsIgnoreCase(property)) {
			return "ACTIVE";
		}
		return super.getDBColumnByProperty(property);
	}
}
