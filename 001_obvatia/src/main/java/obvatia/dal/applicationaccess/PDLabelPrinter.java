/*
 * Maps LabelPrinter objects to LABELPRINTER rows with a code, a description, the generate print
 * file setting and a print folder. The constructor derives the inherited statements from COLUMNS,
 * read and bind hold the one column order they share, and new rows get keys from getTableNextID.
 * Besides listing printers by selection criteria, the class answers whether any printer is
 * assigned to a workstation by counting WORKSTATIONLABELPRINTER rows. For that query,
 * getDBColumnByProperty also accepts the workstation property.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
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
 * Persistence Delegator for <code>LabelPrinter</code> (table LABELPRINTER).
 */
@Repository
public class PDLabelPrinter extends PersistenceDelegate<LabelPrinter> implements IPDLabelPrinter {

	private static final String COLUMNS = "CODE, DESCRIPTION, GENERATEPRINTFILE, PRINTFOLDER";

	private static final String SELECT = "select LABELPRINTER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from LABELPRINTER";

	public PDLabelPrinter() {
		CREATE = "insert into LABELPRINTER (LABELPRINTER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(4) + ", ?, systimestamp)";
		// The replace turns "CODE, DESCRIPTION, ..." into "CODE = ?, DESCRIPTION = ?, ...", and
		// the appended " = ?" completes PRINTFOLDER, leaving the key as the sixth parameter after
		// the user.
		STORE = "update LABELPRINTER set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where LABELPRINTER_ID = ?";
		REMOVE = "delete from LABELPRINTER where LABELPRINTER_ID = ?";
		LOAD = SELECT + " where LABELPRINTER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LABELPRINTER where LABELPRINTER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LabelPrinter po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static LabelPrinter read(ResultSet rs, LabelPrinter po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setCode(rs.getString(2));
		po.setDescription(rs.getString(3));
		po.setGeneratePrintFile(rs.getInt(4));
		po.setPrintFolder(rs.getString(5));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
		return po;
	}

	/**
	 * Starting at 1, the four columns take 1 to 4 and the user 5, and 6 is returned; create starts
	 * at 2 so the key can be bound at 1.
	 */
	private static int bind(PreparedStatement stmt, int i, LabelPrinter po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setString(i++, po.getDescription());
		stmt.setInt(i++, po.getGeneratePrintFile());
		stmt.setString(i++, po.getPrintFolder());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, LabelPrinter po, long sysUserID) throws Exception {
		long id = getTableNextID("LABELPRINTER");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LabelPrinter po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// WORKSTATION is not a column of LABELPRINTER; it is let through unchanged so that
		// criteria on it can be rewritten to WORKSTATION_ID by isAnyLabelPrinterDefined.
		if ("WORKSTATION".equals(column)) {
			// the workstation a printer is set for (WORKSTATIONLABELPRINTER)
			return column;
		}
		// Comma wrapping makes only whole names match, so "printfolder" gives PRINTFOLDER, while
		// other properties fall back to the inherited mapping.
		if (("," + COLUMNS.replace(" ", "") + ",LABELPRINTER_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<LabelPrinter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<LabelPrinter> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<LabelPrinter> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by LABELPRINTER_ID");
			int i = 1;
			if (sc != null) {
				// Criteria placeholders are bound from 1, and the extra params continue at the
				// returned index.
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new LabelPrinter()));
			}
		} catch (Exception e) {
			// If the handler returns, the printers read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** Whether a label printer is set for the workstation of the criteria ("workstation"). */
	@Override
	public boolean isAnyLabelPrinterDefined(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where clause built from the criteria names WORKSTATION, which is turned into the
			// WORKSTATIONLABELPRINTER column WORKSTATION_ID before the count query is prepared.
			String where = getSQLWhere(sc).replace("WORKSTATION", "WORKSTATION_ID");
			stmt = Transaction.getConnection().prepareStatement("select count(*) from WORKSTATIONLABELPRINTER where " + where);
			doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// Any count above 0 means true; on failure the handler is called and, if it returns,
			// the result is false.
			return rs.next() && rs.getLong(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
