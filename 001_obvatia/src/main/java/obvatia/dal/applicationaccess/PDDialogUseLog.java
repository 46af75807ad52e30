/*
 * Records and reads DIALOGUSELOG rows, each naming an optional plant, workstation and dialog with
 * open, close and logged times. The constructor derives the inherited insert, update, delete, load
 * and lock statements from COLUMNS. read and bind hold the one column order that all of these and
 * SELECT share, so a column added to COLUMNS needs matching changes in both. New rows get their
 * key from getTableNextID, and getCollection lists the rows matching selection criteria, ordered
 * by key.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.DialogUseLog;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.Workstation;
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
 * Persistence Delegator for <code>DialogUseLog</code> (table DIALOGUSELOG), who used which dialog when.
 */
@Repository
public class PDDialogUseLog extends PersistenceDelegate<DialogUseLog> implements IPDDialogUseLog {

	private static final String COLUMNS = "PLANT_ID, WORKSTATION_ID, DIALOG_ID, OPENTIMESTAMP, CLOSETIMESTAMP, LOGGEDDATE";

	private static final String SELECT = "select DIALOGUSELOG_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from DIALOGUSELOG";

	public PDDialogUseLog() {
		// getParams gets 6, the number of entries in COLUMNS; the first placeholder is the key and
		// the last before systimestamp is the user.
		CREATE = "insert into DIALOGUSELOG (DIALOGUSELOG_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(6) + ", ?, systimestamp)";
		STORE = "update DIALOGUSELOG set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where DIALOGUSELOG_ID = ?";
		REMOVE = "delete from DIALOGUSELOG where DIALOGUSELOG_ID = ?";
		LOAD = SELECT + " where DIALOGUSELOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DIALOGUSELOG where DIALOGUSELOG_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DialogUseLog po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static DialogUseLog read(ResultSet rs, DialogUseLog po) throws SQLException {
		po.setID(rs.getLong(1));
		// getLong returns 0 for NULL, so wasNull must be checked right after each read to turn a
		// missing reference into null rather than into an object with ID 0.
		long plantId = rs.getLong(2);
		po.setPlant(rs.wasNull() ? null : new Plant(plantId));
		long workstationId = rs.getLong(3);
		po.setWorkstation(rs.wasNull() ? null : new Workstation(workstationId));
		long dialogId = rs.getLong(4);
		po.setDialog(rs.wasNull() ? null : new Dialogs(dialogId));
		po.setOpenTimestamp(rs.getTimestamp(5));
		po.setCloseTimestamp(rs.getTimestamp(6));
		po.setLoggedDate(rs.getTimestamp(7));
		po.setSystemUserID(rs.getLong(8));
		po.setTimestamp(rs.getTimestamp(9));
		return po;
	}

	/**
	 * Null references are bound as NUMERIC nulls. Starting at 1, the six columns take 1 to 6 and
	 * the user takes 7, and 8 is returned, which store uses for the key; create starts at 2, after
	 * the key.
	 */
	private static int bind(PreparedStatement stmt, int i, DialogUseLog po, long sysUserID) throws SQLException {
		if (po.getPlant() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getPlant().getID());
		}
		if (po.getWorkstation() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getWorkstation().getID());
		}
		if (po.getDialog() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getDialog().getID());
		}
		stmt.setTimestamp(i++, po.getOpenTimestamp());
		stmt.setTimestamp(i++, po.getCloseTimestamp());
		// The logged date is converted to a Timestamp through its milliseconds, and null stays
		// null.
		stmt.setTimestamp(i++, po.getLoggedDate() == null ? null : new Timestamp(po.getLoggedDate().getTime()));
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, DialogUseLog po, long sysUserID) throws Exception {
		long id = getTableNextID("DIALOGUSELOG");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DialogUseLog po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// Only whole names from COLUMNS or the key match because the list is comma-wrapped:
		// "workstation_id" gives WORKSTATION_ID, and anything else goes to the inherited mapping.
		if (("," + COLUMNS.replace(" ", "") + ",DIALOGUSELOG_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<DialogUseLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<DialogUseLog> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<DialogUseLog> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by DIALOGUSELOG_ID");
			int i = 1;
			if (sc != null) {
				// Criteria values are bound from 1, and the returned index is where the extra
				// params go on.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new DialogUseLog()));
			}
		} catch (Exception e) {
			// If the handler returns, the rows read before the failure are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
