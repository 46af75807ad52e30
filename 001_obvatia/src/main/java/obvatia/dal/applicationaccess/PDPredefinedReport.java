/*
 * Maps PREDEFINEDREPORT rows to PredefinedReport objects and back, using SQL strings that the
 * constructor hands to the inherited persistence machinery. read fills an object from the eight
 * selected columns, and bind writes the five data columns plus the acting user, so both follow the
 * order of COLUMNS. create and store reuse bind at different start indexes. loadInfo and select
 * share read for single-row and list reads.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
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
 * Persistence Delegator for <code>PredefinedReport</code> (table PREDEFINEDREPORT), the reports that come with a dialog.
 */
@Repository
public class PDPredefinedReport extends PersistenceDelegate<PredefinedReport> implements IPDPredefinedReport {

	/**
	 * Shared by SELECT, CREATE, STORE and getDBColumnByProperty. A new column must go into read,
	 * bind and the getParams count at the same position.
	 */
	private static final String COLUMNS = "DIALOG_ID, RPTFILENAME, NLDESCRIPTION, ENDESCRIPTION, GEDESCRIPTION";

	private static final String SELECT = "select PREDEFINEDREPORT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from PREDEFINEDREPORT";

	public PDPredefinedReport() {
		CREATE = "insert into PREDEFINEDREPORT (PREDEFINEDREPORT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(5) + ", ?, systimestamp)";
		// The replace turns "A, B" into "A = ?, B", and the trailing " = ?" completes the last
		// column. That gives five set clauses, then the user, then the id as parameter 7.
		STORE = "update PREDEFINEDREPORT set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where PREDEFINEDREPORT_ID = ?";
		REMOVE = "delete from PREDEFINEDREPORT where PREDEFINEDREPORT_ID = ?";
		LOAD = SELECT + " where PREDEFINEDREPORT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PREDEFINEDREPORT where PREDEFINEDREPORT_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PredefinedReport po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			// A missing id surfaces as an SQLException whose vendor code is
			// ExceptionHandlerServer.NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static PredefinedReport read(ResultSet rs, PredefinedReport po) throws SQLException {
		po.setID(rs.getLong(1));
		// getLong returns 0 for a NULL column, so wasNull is checked right after it to store no
		// dialog rather than a dialog with id 0.
		long dialogsId = rs.getLong(2);
		po.setDialogs(rs.wasNull() ? null : new Dialogs(dialogsId));
		po.setRptFileName(rs.getString(3));
		po.setNlDescription(rs.getString(4));
		po.setEnDescription(rs.getString(5));
		po.setGeDescription(rs.getString(6));
		po.setSystemUserID(rs.getLong(7));
		po.setTimestamp(rs.getTimestamp(8));
		return po;
	}

	/**
	 * Returns the next free index. From 2 (create) it fills 2 to 7 and returns 8; from 1 (store)
	 * it fills 1 to 6 and returns 7 for the id.
	 */
	private static int bind(PreparedStatement stmt, int i, PredefinedReport po, long sysUserID) throws SQLException {
		if (po.getDialogs() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getDialogs().getID());
		}
		stmt.setString(i++, po.getRptFileName());
		stmt.setString(i++, po.getNlDescription());
		stmt.setString(i++, po.getEnDescription());
		stmt.setString(i++, po.getGeDescription());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, PredefinedReport po, long sysUserID) throws Exception {
		long id = getTableNextID("PREDEFINEDREPORT");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PredefinedReport po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// The commas around both sides allow only whole-name matches. "rptFileName" becomes
		// ",RPTFILENAME," and is found, while "dialog" becomes ",DIALOG," and falls through to the
		// superclass mapping.
		if (("," + COLUMNS.replace(" ", "") + ",PREDEFINEDREPORT_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<PredefinedReport> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<PredefinedReport> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<PredefinedReport> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by PREDEFINEDREPORT_ID");
			int i = 1;
			if (sc != null) {
				// Criteria variables are bound first, and extra params continue from the index
				// doBindVariables returns. The where text must therefore put criteria placeholders
				// before any others.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new PredefinedReport()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public long createInfo(PredefinedReport report) throws ServerArchipelException {
		return create(report);
	}

	@Override
	public void storeInfo(PredefinedReport report) throws ServerArchipelException {
		store(report);
	}
}
