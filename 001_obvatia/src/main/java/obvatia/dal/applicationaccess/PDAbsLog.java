/*
 * Maps AbsLog objects to ABSLOG rows and back, and reads constraint and index details from the
 * Oracle data dictionary. The constructor sets the base class's CREATE, STORE, REMOVE, LOAD and
 * lock statements. loadInfo, create and store each receive a statement and only bind and execute
 * it; bind writes the columns and read reads them, both in COLUMNS order. The other queries run on
 * Transaction.getConnection(), pass failures to ExceptionHandlerServer.handle and close their
 * statements through DbUtils.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.plant.Plant;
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
 * Persistence Delegator for <code>AbsLog</code> (table ABSLOG), the general log of the server.
 */
@Repository
public class PDAbsLog extends PersistenceDelegate<AbsLog> implements IPDAbsLog {

	/**
	 * The order sets bind positions 2 to 6 in CREATE, 1 to 5 in STORE and read positions 2 to 6,
	 * and getDBColumnByProperty checks names against this list.
	 */
	private static final String COLUMNS = "LOGTYPE, LOGSOURCE, PRIORITY, MESSAGE, PLANT_ID";

	/**
	 * Result columns 1 to 8 are ABSLOG_ID, the five COLUMNS, SYSTEMUSER_ID and TIMESTAMP, which
	 * are the positions read relies on.
	 */
	private static final String SELECT = "select ABSLOG_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from ABSLOG";

	public PDAbsLog() {
		// TIMESTAMP comes from the database clock, never from the object. create binds the id at 1
		// and bind fills 2 to 7, so getParams(5) must supply the five column placeholders.
		CREATE = "insert into ABSLOG (ABSLOG_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(5) + ", ?, systimestamp)";
		// The replace turns each comma into ' = ?,' and the appended ' = ?' closes PLANT_ID. That
		// gives the columns at parameters 1 to 5, the user at 6 and the id at 7.
		STORE = "update ABSLOG set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where ABSLOG_ID = ?";
		REMOVE = "delete from ABSLOG where ABSLOG_ID = ?";
		LOAD = SELECT + " where ABSLOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ABSLOG where ABSLOG_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLog po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static AbsLog read(ResultSet rs, AbsLog po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setLogType(rs.getInt(2));
		po.setLogSource(rs.getString(3));
		po.setPriority(rs.getInt(4));
		po.setMessage(rs.getString(5));
		long plantId = rs.getLong(6);
		// getLong returns 0 for SQL NULL, so wasNull tells a missing plant apart and leaves it
		// null instead of Plant(0).
		po.setPlant(rs.wasNull() ? null : new Plant(plantId));
		po.setSystemUserID(rs.getLong(7));
		po.setTimestamp(rs.getTimestamp(8));
		return po;
	}

	/**
	 * Binds the five COLUMNS values and then the user from index i, and returns the next free
	 * index. Starting from 2 it returns 8; starting from 1 it returns 7, where store puts the id.
	 */
	private static int bind(PreparedStatement stmt, int i, AbsLog po, long sysUserID) throws SQLException {
		stmt.setInt(i++, po.getLogType());
		stmt.setString(i++, po.getLogSource());
		stmt.setInt(i++, po.getPriority());
		stmt.setString(i++, po.getMessage());
		if (po.getPlant() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getPlant().getID());
		}
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, AbsLog po, long sysUserID) throws Exception {
		// The id is taken before the insert and returned, because CREATE expects it as parameter
		// 1.
		long id = getTableNextID("ABSLOG");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AbsLog po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// The list and the name are both wrapped in commas so only whole names match. For example,
		// 'message' finds MESSAGE, but 'LOG' does not match LOGTYPE. SYSTEMUSER_ID, TIMESTAMP and
		// unknown names fall through to the base class.
		if (("," + COLUMNS.replace(" ", "") + ",ABSLOG_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<AbsLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<AbsLog> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<AbsLog> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where selects every row, and rows always come back ordered by ABSLOG_ID.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by ABSLOG_ID");
			int i = 1;
			if (sc != null) {
				// Criteria variables are bound first and params continue from the index returned,
				// so where must place the criteria placeholders before those of params.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new AbsLog()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The message the current user logged last from the source. */
	@Override
	public String getLatestLogForSysUserAndLogSource(String logSource) throws ServerArchipelException {
		// The highest ABSLOG_ID counts as the latest entry, not TIMESTAMP. With no criteria,
		// logSource binds at 1 and the current user at 2.
		ArrayList<AbsLog> l = select("ABSLOG_ID = (select max(ABSLOG_ID) from ABSLOG where LOGSOURCE = ? and SYSTEMUSER_ID = ?)", null, logSource,
				getSysUserID());
		// An empty result, meaning no entry for that source and user, gives null.
		return l.isEmpty() ? null : l.get(0).getMessage();
	}

	/** The table of the unique index (constraint) from the data dictionary. */
	@Override
	public String getTableNameFromUserIndexes(String constraintName) throws ServerArchipelException {
		return one("select TABLE_NAME from USER_INDEXES where INDEX_NAME = ?", constraintName);
	}

	/** The columns of the unique index, separated by ','. */
	@Override
	public String getColumnNameFromUserIndexes(String constraintName) throws ServerArchipelException {
		// For an index on columns A then B, LISTAGG gives 'A,B'. As an aggregate it returns one
		// row even for an unknown index, holding null.
		return one("select LISTAGG(COLUMN_NAME, ',') WITHIN GROUP (ORDER BY COLUMN_POSITION) from USER_IND_COLUMNS where INDEX_NAME = ?",
				constraintName);
	}

	/** Type, table, check condition and referenced constraint of the constraint, or null. */
	@Override
	public ArrayList<String> getDetailsForConstraintDescriptionLogging(String constraintName) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select CONSTRAINT_TYPE, TABLE_NAME, SEARCH_CONDITION, R_CONSTRAINT_NAME from USER_CONSTRAINTS where CONSTRAINT_NAME = ?");
			// The dictionary stores unquoted identifiers in upper case, so the name is upper-cased
			// first, as in one().
			stmt.setString(1, name(constraintName));
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			ArrayList<String> details = new ArrayList<>();
			// The list always holds four entries, with null where a column is null, for example
			// SEARCH_CONDITION on a non-check constraint.
			for (int i = 1; i <= 4; i++) {
				details.add(rs.getString(i));
			}
			return details;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getReferencedTableNameForLogging(String constraintName) throws ServerArchipelException {
		// Returns the table that owns the named constraint; given the referenced constraint name
		// from the details above, that is the referenced table.
		return one("select TABLE_NAME from USER_CONSTRAINTS where CONSTRAINT_NAME = ?", constraintName);
	}

	private static String name(String identifier) {
		return identifier == null ? null : identifier.toUpperCase();
	}

	private static String one(String sql, String constraintName) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setString(1, name(constraintName));
			rs = stmt.executeQuery();
			// Only the first column of the first row counts, and no row gives null.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
