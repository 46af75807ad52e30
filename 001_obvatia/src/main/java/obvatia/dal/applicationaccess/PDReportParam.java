/*
 * Writes and loads REPORTPARAM rows, each holding one set of typed values (numbers, dates, a
 * string) for one copy of a report run. createReportParams is the batch entry point: it draws one
 * run id from REPORTRUN_SEQ, stamps it on every parameter and inserts the parameters one by one
 * through a single CREATE statement. Unlike the sibling delegates, bind leaves out the user, so
 * create and store each add it before the id.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>ReportParam</code> (table REPORTPARAM): the parameters of
 * one report run, under the run id from REPORTRUN_SEQ.
 */
@Repository
public class PDReportParam extends PersistenceDelegate<ReportParam> implements IPDReportParam {

	/**
	 * There are 16 names here. LOAD returns them at positions 2 to 17, with the user at 18 and the
	 * timestamp at 19.
	 */
	private static final String COLUMNS = "REPORTRUN_ID, COPYNUMBER, NUMBERVALUE, NUMBER1VALUE, NUMBER2VALUE, NUMBER3VALUE, NUMBER4VALUE, NUMBER5VALUE, NUMBER6VALUE, NUMBER7VALUE, DATEVALUE, DATEVALUE2, DATEVALUE3, DATEVALUE4, DATEVALUE5, STRINGVALUE";

	public PDReportParam() {
		CREATE = "insert into REPORTPARAM (REPORTPARAM_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(16)
				+ ", ?, systimestamp)";
		STORE = "update REPORTPARAM set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp "
				+ "where REPORTPARAM_ID = ?";
		REMOVE = "delete from REPORTPARAM where REPORTPARAM_ID = ?";
		LOAD = "select REPORTPARAM_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from REPORTPARAM where REPORTPARAM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from REPORTPARAM where REPORTPARAM_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReportParam po) throws Exception {
		// The id bound here is kept on the object; column 1 is never read back.
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setReportRunID(rs.getLong(2));
			po.setCopyNumber(rs.getInt(3));
			// NUMBERVALUE is tested with getObject so that NULL stays null. The seven NUMBERnVALUE
			// columns use getDouble, so NULL becomes 0.0 for them.
			po.setNumberValue(rs.getObject(4) == null ? null : rs.getLong(4));
			po.setNumber1Value(rs.getDouble(5));
			po.setNumber2Value(rs.getDouble(6));
			po.setNumber3Value(rs.getDouble(7));
			po.setNumber4Value(rs.getDouble(8));
			po.setNumber5Value(rs.getDouble(9));
			po.setNumber6Value(rs.getDouble(10));
			po.setNumber7Value(rs.getDouble(11));
			po.setDateValue(rs.getTimestamp(12));
			po.setDateValue2(rs.getTimestamp(13));
			po.setDateValue3(rs.getTimestamp(14));
			po.setDateValue4(rs.getTimestamp(15));
			po.setDateValue5(rs.getTimestamp(16));
			po.setStringValue(rs.getString(17));
			po.setSystemUserID(rs.getLong(18));
			po.setTimestamp(rs.getTimestamp(19));
		}
	}

	private int bind(PreparedStatement stmt, int i, ReportParam po) throws SQLException {
		stmt.setLong(i++, po.getReportRunID());
		stmt.setInt(i++, po.getCopyNumber());
		// The nullable NUMBERVALUE goes through the inherited bindValue instead of setLong, so a
		// null Long is not unboxed here.
		bindValue(stmt, i++, po.getNumberValue());
		stmt.setDouble(i++, po.getNumber1Value());
		stmt.setDouble(i++, po.getNumber2Value());
		stmt.setDouble(i++, po.getNumber3Value());
		stmt.setDouble(i++, po.getNumber4Value());
		stmt.setDouble(i++, po.getNumber5Value());
		stmt.setDouble(i++, po.getNumber6Value());
		stmt.setDouble(i++, po.getNumber7Value());
		stmt.setTimestamp(i++, po.getDateValue() == null ? null : new Timestamp(po.getDateValue().getTime()));
		stmt.setTimestamp(i++, po.getDateValue2() == null ? null : new Timestamp(po.getDateValue2().getTime()));
		stmt.setTimestamp(i++, po.getDateValue3() == null ? null : new Timestamp(po.getDateValue3().getTime()));
		stmt.setTimestamp(i++, po.getDateValue4() == null ? null : new Timestamp(po.getDateValue4().getTime()));
		stmt.setTimestamp(i++, po.getDateValue5() == null ? null : new Timestamp(po.getDateValue5().getTime()));
		stmt.setString(i++, po.getStringValue());
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, ReportParam po, long sysUserID) throws Exception {
		long id = getTableNextID("REPORTPARAM");
		stmt.setLong(1, id);
		int i = bind(stmt, 2, po);
		// bind from 2 fills 2 to 17 and returns 18, which takes the user.
		stmt.setLong(i, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ReportParam po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po);
		// Here bind fills 1 to 16, so the user takes 17 and the id takes 18.
		stmt.setLong(i++, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public long createReportParams(ArrayList<ReportParam> parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The run id comes from a sequence, while each row id comes from getTableNextID in
			// create. An empty list still consumes a sequence value and returns it without writing
			// any rows.
			long runId = getSequenceNextVal("REPORTRUN_SEQ");
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			for (ReportParam p : parameters) {
				p.setReportRunID(runId);
				// Each passed object gets both the shared run id and its own new row id.
				p.setID(create(stmt, p, getSysUserID()));
			}
			return runId;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// -1 is returned only when ExceptionHandlerServer.handle returns instead of throwing.
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
