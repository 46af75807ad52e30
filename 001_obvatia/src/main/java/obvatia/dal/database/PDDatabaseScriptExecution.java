/*
 * Maps DatabaseScriptExecution objects to rows of DATABASESCRIPTEXECUTION through JDBC, following
 * the same pattern as the script delegate: constructor-built statements for the base class, a
 * criteria query of its own, and shared read and bind helpers whose column positions follow
 * COLUMNS. It differs in that the script link may be null, the run's time comes from the object
 * when set instead of always now, no locking statement is defined, and lists come newest first.
 */
package obvatia.dal.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence Delegator for <code>DatabaseScriptExecution</code> (table DATABASESCRIPTEXECUTION).
 */
@Repository
public class PDDatabaseScriptExecution extends PersistenceDelegate<DatabaseScriptExecution> implements IPDDatabaseScriptExecution {

	private static final String COLUMNS = "DATABASESCRIPTEXECUTION_ID, DATABASESCRIPT_ID, RESULT, SCRIPT, REFERENCE, REMARK, SYSTEMUSER_ID, TIMESTAMP";

	public PDDatabaseScriptExecution() {
		CREATE = "insert into DATABASESCRIPTEXECUTION (" + COLUMNS + ") values (" + getParams(8) + ")";
		// Seven data columns then the id, so store puts the id at index 8 after bind returns.
		STORE = "update DATABASESCRIPTEXECUTION set DATABASESCRIPT_ID = ?, RESULT = ?, SCRIPT = ?, REFERENCE = ?, REMARK = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where DATABASESCRIPTEXECUTION_ID = ?";
		REMOVE = "delete from DATABASESCRIPTEXECUTION where DATABASESCRIPTEXECUTION_ID = ?";
		LOAD = "select " + COLUMNS + " from DATABASESCRIPTEXECUTION where DATABASESCRIPTEXECUTION_ID = ?";
	}

	/** The runs matching the criteria ("databaseScript", "result"), newest first. */
	@Override
	public ArrayList<DatabaseScriptExecution> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DatabaseScriptExecution> list = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// Sorted by TIMESTAMP descending; with no criteria every run is returned.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from DATABASESCRIPTEXECUTION"
					+ (where == null ? "" : " where " + where) + " order by TIMESTAMP desc");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DatabaseScriptExecution e = new DatabaseScriptExecution();
				e.setID(rs.getLong(1));
				read(rs, e);
				list.add(e);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DatabaseScriptExecution po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing id is raised as a SQLException carrying only the NO_DATA_FOUND vendor
				// code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static void read(ResultSet rs, DatabaseScriptExecution e) throws SQLException {
		// getLong gives 0 for SQL NULL, so wasNull is what tells a run with no script from one
		// linked to id 0.
		long scriptID = rs.getLong(2);
		e.setDatabaseScript(rs.wasNull() ? null : new DatabaseScript(scriptID));
		e.setResult(rs.getInt(3));
		e.setScript(rs.getString(4));
		e.setReference(rs.getString(5));
		// The REMARK column feeds the object's comment property.
		e.setComment(rs.getString(6));
		e.setSystemUserID(rs.getLong(7));
		e.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public long create(PreparedStatement stmt, DatabaseScriptExecution po, long sysUserID) throws Exception {
		long id = getTableNextID("DATABASESCRIPTEXECUTION");
		po.setID(id);
		stmt.setLong(1, id);
		// bind's returned index is not needed here: the id sits at 1 and bind fills 2 through 8.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DatabaseScriptExecution po, long sysUserID) throws Exception {
		int index = bind(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** The time of the run is the object's timestamp when set, else now. */
	private static int bind(PreparedStatement stmt, int index, DatabaseScriptExecution po, long sysUserID) throws SQLException {
		if (po.getDatabaseScript() == null) {
			// A run without a script is stored with DATABASESCRIPT_ID as SQL NULL, which read
			// turns back into null.
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getDatabaseScript().getID());
		}
		stmt.setInt(index++, po.getResult());
		stmt.setString(index++, po.getScript());
		stmt.setString(index++, po.getReference());
		stmt.setString(index++, po.getComment());
		stmt.setLong(index++, sysUserID);
		// Unlike the script delegate, the chosen time is not written back to the object, so after
		// saving a run created without a timestamp the object still has null.
		stmt.setTimestamp(index++, po.getTimestamp() != null ? po.getTimestamp() : new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Property names are matched ignoring case; any other name falls to the base mapping.
		if ("databaseScript".equalsIgnoreCase(property)) {
			return "DATABASESCRIPT_ID";
		}
		if ("result".equalsIgnoreCase(property)) {
			return "RESULT";
		}
		return super.getDBColumnByProperty(property);
	}
}
