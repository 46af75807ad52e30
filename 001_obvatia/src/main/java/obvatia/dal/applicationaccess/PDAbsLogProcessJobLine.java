/*
 * Reads and writes log lines of a process job in the ABSLOGPROCESSJOBLINE table over JDBC, using
 * connections taken from Transaction. The constructor hands the insert, update and delete SQL to
 * the PDPOChild base and sets LOAD to the one-row select, which loadInfo binds with the line id.
 * createOrStore fills the insert and the update by position, so the column order of the SQL
 * builders must match the order it binds. The readers rebuild each AbsLogProcessJobLine with its
 * job part as a stub holding only its id, and close their result set and statement in finally
 * blocks.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDAbsLogProcessJobLine extends PDPOChild<AbsLogProcessJobLine> implements IPDAbsLogProcessJobLine {

	public PDAbsLogProcessJobLine() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOAD = getSQLSelectOneRecord();
	}

	@Override
	public ArrayList<AbsLogProcessJobLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLogProcessJobLine> al = null;

		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			sqlStatement = sqlStatement.concat(" order by ABSLOGPROCESSJOBLINE_ID ASC ");
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// set the selection criteria in where
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				int index = 1;

				// Columns are read by position in the order of getSQLSelectAll: id, job part,
				// priority, message, system user, timestamp.
				long id = rs.getLong(index++); // "ABSLOGPROCESSJOBLINE_ID":
				AbsLogProcessJobLine abslogprocessjobline = new AbsLogProcessJobLine(id);
				long id1 = rs.getLong(index++); // "ABSLOGPROCESSJOBPART_ID":
				// getLong returns 0 for a SQL NULL, so wasNull tells a missing job part apart from
				// a part with id 0.
				if (rs.wasNull()) {
					abslogprocessjobline.setAbsLogProcessJobPart(null);
				} else {
					abslogprocessjobline.setAbsLogProcessJobPart(new AbsLogProcessJobPart(id1));
				}
				abslogprocessjobline.setPriority(rs.getInt(index++)); // "PRIORITY":
				abslogprocessjobline.setMessage(rs.getString(index++)); // "MESSAGE":
				abslogprocessjobline.setSystemUserID(rs.getLong(index++)); // "SYSTEMUSER_ID":
				abslogprocessjobline.setTimestamp(rs.getTimestamp(index++)); // "TIMESTAMP":
				al.add(abslogprocessjobline);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLogProcessJobLine po) throws Exception {
		int index = 1;
		AbsLogProcessJobLine abslogprocessjobline = po;
		stmt.setLong(index++, abslogprocessjobline.getID());

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				// column 1 is "ABSLOGPROCESSJOBLINE_ID", which is already set; reading starts at column 2
				long jobPartID = rs.getLong(index++); // "ABSLOGPROCESSJOBPART_ID":
				if (rs.wasNull()) {
					abslogprocessjobline.setAbsLogProcessJobPart(null);
				} else {
					abslogprocessjobline.setAbsLogProcessJobPart(new AbsLogProcessJobPart(jobPartID));
				}
				abslogprocessjobline.setPriority(rs.getInt(index++)); // "PRIORITY":
				abslogprocessjobline.setMessage(rs.getString(index++)); // "MESSAGE":
				abslogprocessjobline.setSystemUserID(rs.getLong(index++)); // "SYSTEMUSER_ID":
				abslogprocessjobline.setTimestamp(rs.getTimestamp(index++)); // "TIMESTAMP":
			} else {
				// An empty result ends in an SQLException whose vendor code is NO_DATA_FOUND, the
				// same code createOrStore uses when an update finds no row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(AbsLogProcessJobLine po) throws ServerArchipelException {
		// Returns without loading anything, so a loaded line has only the fields filled by
		// loadInfo.
		return;
	}

	/**
	 * One binder serves both statements because the update lists the same columns as the insert
	 * minus the id, and puts the id last. On insert 1=id, 2=part, 3=priority, 4=message, 5=user,
	 * 6=timestamp; on update 1=part through 5=timestamp and 6=id. It returns the new id on create
	 * and 0 on update.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID,
		// ABSLOGPROCESSJOBPART_ID, PRIORITY, MESSAGE, SYSTEMUSER_ID, TIMESTAMP
		// ) values ( ?, ?, ?, ?, ?, ? )
		// update ABSLOGPROCESSJOBLINE set ABSLOGPROCESSJOBPART_ID = ?, PRIORITY
		// = ?, MESSAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where
		// ABSLOGPROCESSJOBLINE_ID = ?

		long id = 0;
		int index = 1;
		AbsLogProcessJobLine abslogprocessjobline = (AbsLogProcessJobLine) po;
		if (createOperation) {
			// Get next sequence value if new object
			try {
				// The id is set on the object before it is bound, so after a create the caller's
				// object already carries its database id.
				id = getTableNextID(Transaction.getConnection(), "ABSLOGPROCESSJOBLINE");
			} catch (Exception ex) {
				// Any failure to get the next id is replaced by an SQLException with a message
				// from the resource bundle; the original exception is not attached.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			abslogprocessjobline.setID(id);
			stmt.setLong(index++, abslogprocessjobline.getID()); // "ABSLOGPROCESSJOBLINE_ID":
		}

		// ABSLOGPROCESSJOBPART AbsLogProcessJobPart
		if (abslogprocessjobline.getAbsLogProcessJobPart() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, abslogprocessjobline.getAbsLogProcessJobPart().getID()); // "ABSLOGPROCESSJOBPART_ID":
		}
		stmt.setInt(index++, abslogprocessjobline.getPriority()); // "PRIORITY":
		stmt.setString(index++, abslogprocessjobline.getMessage()); // "MESSAGE":

		// A user id of -1 or lower on the object means none was set, and the sysUserID argument is
		// written instead; for example -1 with sysUserID 42 stores 42, while 0 is stored as 0.
		if (abslogprocessjobline.getSystemUserID() > -1) {
			stmt.setLong(index++, abslogprocessjobline.getSystemUserID()); // "SYSTEMUSER_ID":
		} else {
			stmt.setLong(index++, sysUserID); // "SYSTEMUSER_ID":
		}

		// The stored timestamp is always the application server's current time; the object's own
		// timestamp is ignored and not updated.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); // "TIMESTAMP":

		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// Only an update checks the row count; an insert returns the id whatever executeUpdate
		// reports.
		if (!createOperation) {
			// when updating, if the statement affected no record then
			// the record was deleted by another session
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, AbsLogProcessJobLine po, long sysUserID) throws Exception {

		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public long create(PreparedStatement stmt, long parentId, AbsLogProcessJobLine po, long sysUserID) throws Exception {

		// no need for the parent id the object is already populated
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, AbsLogProcessJobLine po, long sysUserID) throws Exception {

		createOrStore(stmt, po, sysUserID, false);

	}

	@Override
	public void store(PreparedStatement stmt, AbsLogProcessJobLine po, long sysUserID) throws Exception {

		createOrStore(stmt, po, sysUserID, false);

	}

	private static String getSQLSelectAll() {
		// The where 0=0 lets getCollection add its criteria with " AND " without checking whether
		// a where clause exists.
		return "select ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY, MESSAGE, SYSTEMUSER_ID, TIMESTAMP from ABSLOGPROCESSJOBLINE " + " where 0=0 ";
	}

	private static String getSQLSelectOneRecord() {
		return "select ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY, MESSAGE, SYSTEMUSER_ID, TIMESTAMP from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ?";
	}

	private static String getSQLInsert() {
		// The six placeholders must stay equal to the six columns listed and to the six values
		// createOrStore binds on create.
		return "insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY, MESSAGE, SYSTEMUSER_ID, TIMESTAMP ) values ( "
				+ getParams(6) + " )";
	}

	private static String getSQLUpdate() {
		// The column order here fixes the bind order in createOrStore, and the id must stay the
		// last parameter.
		return "update ABSLOGPROCESSJOBLINE set ABSLOGPROCESSJOBPART_ID = ?, PRIORITY = ?, MESSAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where ABSLOGPROCESSJOBLINE_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ? ";
	}

	@Override
	public ArrayList<AbsLogProcessJobLine> loadAll(long parentID) throws ServerArchipelException {
		// Loads every line of one job part, as getInfoCollection does.
		return getInfoCollection(parentID);
	}

	/**
	 * Loads all lines belonging to the given job part.
	 * 
	 * @param parentID id of the owning AbsLogProcessJobPart
	 * @return the lines ordered by id
	 * @throws ServerArchipelException
	 */
	public ArrayList<AbsLogProcessJobLine> getInfoCollection(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLogProcessJobLine> al = null;
		AbsLogProcessJobLine abslogprocessjobline = null;

		try {
			String sqlStatement = "select ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY,"
					+ "      MESSAGE, SYSTEMUSER_ID, TIMESTAMP from ABSLOGPROCESSJOBLINE " + " \twhere ABSLOGPROCESSJOBPART_ID = ?" + "  order by ABSLOGPROCESSJOBLINE_ID ASC ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();

			// The fetch size is used only as the starting capacity; the list grows as rows are
			// added.
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;

				long line_ID = rs.getLong(index++); // "ABSLOGPROCESSJOBLINE_ID":
				abslogprocessjobline = new AbsLogProcessJobLine(line_ID);
				long job_ID = rs.getLong(index++); // "ABSLOGPROCESSJOBPART_ID":
				if (rs.wasNull()) {
					abslogprocessjobline.setAbsLogProcessJobPart(null);
				} else {
					abslogprocessjobline.setAbsLogProcessJobPart(new AbsLogProcessJobPart(job_ID));
				}
				abslogprocessjobline.setPriority(rs.getInt(index++)); // "PRIORITY":
				abslogprocessjobline.setMessage(rs.getString(index++)); // "MESSAGE":
				abslogprocessjobline.setSystemUserID(rs.getLong(index++)); // "SYSTEMUSER_ID":
				abslogprocessjobline.setTimestamp(rs.getTimestamp(index++)); // "TIMESTAMP":
				al.add(abslogprocessjobline);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);

		}
		return al;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent is the job part, so the line must have its job part set when this is called.
		return ((AbsLogProcessJobLine) po).getAbsLogProcessJobPart().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "AbsLogProcessJobLine " + ((AbsLogProcessJobLine) po).getID();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching is exact and case-sensitive; only ABSLOGPROCESSJOBPART and PRIORITY can be
		// used, and any other name throws IllegalArgumentException.
		if (property.equals("ABSLOGPROCESSJOBPART")) {
			return "ABSLOGPROCESSJOBPART_ID";
		} else if (property.equals("PRIORITY")) {
			return "PRIORITY";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public List<AbsLogProcessJobLine> getLatestProcessJobMessagesForSystemUser(long systemUserID, long latestAbsLogProcessJobLineID, Timestamp latestJobRunStartTimestamp,
			String processIdentifier) throws ServerArchipelException {
		List<AbsLogProcessJobLine> messages = new ArrayList<AbsLogProcessJobLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Connection connection = Transaction.getConnection();

			String sqlStatement = "select ALPJL.ABSLOGPROCESSJOBLINE_ID,\n" + //
					"       ALPJL.MESSAGE,\n" + //
					"       ALPJL.TIMESTAMP,\n" + //
					"       ALPJL.PRIORITY,\n" + //
					"       ALPJL.ABSLOGPROCESSJOBPART_ID\n" + //
					"  from ABSLOGPROCESSJOBLINE ALPJL\n" + //
					"  join ABSLOGPROCESSJOBPART ALPJP\n" + //
					"    on ALPJP.ABSLOGPROCESSJOBPART_ID = ALPJL.ABSLOGPROCESSJOBPART_ID\n" + //
					" where ALPJL.SYSTEMUSER_ID = ?\n" + //
					(processIdentifier != null ? "   and ALPJP.PROCESSNAME like '%'|| ? ||'%'\n" : "") + //
					(latestAbsLogProcessJobLineID > 0 ? "   and ALPJL.ABSLOGPROCESSJOBLINE_ID > ?\n" : "") + //
					(latestJobRunStartTimestamp != null ? "   and ALPJL.TIMESTAMP >= ?\n" : "") + //
					" order by ALPJL.TIMESTAMP asc";
			stmt = connection.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, systemUserID);
			if (processIdentifier != null) {
				stmt.setString(index++, processIdentifier);
			}
			// The id filter applies only to values above 0, so 0 or a negative id returns lines
			// from the start.
			if (latestAbsLogProcessJobLineID > 0) {
				stmt.setLong(index++, latestAbsLogProcessJobLineID);
			}
			if (latestJobRunStartTimestamp != null) {
				stmt.setTimestamp(index++, latestJobRunStartTimestamp);
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				// The select here lists its columns in a different order than the other queries,
				// and SYSTEMUSER_ID is not read, so the returned lines keep whatever user id the
				// constructor gives.
				AbsLogProcessJobLine jobLine = new AbsLogProcessJobLine(rs.getLong(index++));
				jobLine.setMessage(rs.getString(index++));
				jobLine.setTimestamp(rs.getTimestamp(index++));
				jobLine.setPriority(rs.getInt(index++));
				// The last column is read without advancing the index; the inner join means every
				// returned line has a job part.
				AbsLogProcessJobPart jobPart = new AbsLogProcessJobPart(rs.getLong(index));
				jobLine.setAbsLogProcessJobPart(jobPart);
				messages.add(jobLine);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return messages;
	}

	@Override
	public Timestamp getCurrentDBTimestamp() throws ServerArchipelException {

		// convert the DB system timestamp into the DB time zone
		Timestamp ts = (Timestamp) selectOneColumnGeneric("select systimestamp from dual", null, Timestamp.class);
		String dbTimeZone = (String) selectOneColumnGeneric("select DBTIMEZONE from dual", null, String.class);
		try {
			return ABSDateUtils.getTimestampInTimezone(ts, dbTimeZone);
		} catch (Exception e) {
			// If the conversion fails, the error is only logged and the unconverted timestamp is
			// returned.
			ExceptionHandlerServer.handleWithLogOnly(e, "Could not retrieve current DB timezone ");
			//return the timestamp as is
			return ts;
		}
	}
	
}
