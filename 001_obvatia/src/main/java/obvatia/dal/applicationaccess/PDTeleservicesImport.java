/*
 * Moves rows of the TELESERVICESIMPORT table to and from TeleservicesImport objects, and pulls new
 * rows for one market center from a remote table into it. Reads in getCollection and loadInfo map
 * result columns by position in the order of getSQLSelectAll. Writes in create and store both go
 * through createOrStore, which binds by position in the column order of getSQLInsert, the
 * statement the constructor stores in CREATE. The import reads the remote rows, skips each one
 * whose note ID and task update date are already stored locally, and creates the rest. Methods
 * that open their own statements take the connection from Transaction.getConnection and pass
 * failures to ExceptionHandlerServer.handle.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.TeleservicesImport;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate for table TELESERVICESIMPORT.
 * <p>
 * Access to SQL tables, collection retriever based on SelectionCriteria and
 * possibly complex business logic Implements data access interfaces specific
 * for business class TeleservicesImport.
 */

@Repository()
public final class PDTeleservicesImport extends PersistenceDelegate<TeleservicesImport> implements IPDTeleservicesImport {

	/**
	 * Builds the insert text once and stores it in the inherited CREATE field, so the insert and
	 * the binding order in createOrStore stay tied to the same column list.
	 */
	public PDTeleservicesImport() {
		this.CREATE = getSQLInsert();
	}

	/**
	 * Returns every row that matches the criteria, ordered by task and then note. If the criteria
	 * give no where clause, the base select runs unfiltered and no variables are bound.
	 */
	@Override
	public ArrayList<TeleservicesImport> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TeleservicesImport> al = null;
		try {
			String sqlStatement = this.getSQLSelectAll();

			String sqlWhere = this.getSQLWhere(sc);

			if (null != sqlWhere) {
				// The base select already ends in "where 0 = 0", so any extra clause can always be
				// joined with " and ".
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			}

			sqlStatement = sqlStatement.concat(" order by " + "TASK_ID, NOTE_ID asc");

			stmt = con.prepareStatement(sqlStatement);

			// Variables are bound only when a clause was added; binding into a statement with no
			// markers would fail.
			if (null != sqlWhere) {
				this.doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// create collection
			al = new ArrayList<TeleservicesImport>(rs.getFetchSize());

			// Columns are read in the exact order of getSQLSelectAll, 34 in all, from INCIDENT_ID
			// at 1 to TIMESTAMP at 34. Adding a column there means adding a read here at the same
			// position.
			while (rs.next()) {
				int ix = 1;
				TeleservicesImport teleservicesImport = new TeleservicesImport();
				teleservicesImport.setIncidentID(rs.getLong(ix++));
				teleservicesImport.setTaskLastUpdateDate(rs.getTimestamp(ix++));
				teleservicesImport.setNoteID(rs.getLong(ix++));
				teleservicesImport.setTaskID(rs.getLong(ix++));
				teleservicesImport.setSrSummary(rs.getString(ix++));
				teleservicesImport.setSrNotes(rs.getString(ix++));
				teleservicesImport.setSrNumber(rs.getString(ix++));
				teleservicesImport.setStatusCode(rs.getString(ix++));
				teleservicesImport.setTaskStatus(rs.getString(ix++));
				teleservicesImport.setSrCreationChannel(rs.getString(ix++));
				teleservicesImport.setProblemCode(rs.getString(ix++));
				teleservicesImport.setSiteName(rs.getString(ix++));
				teleservicesImport.setCustomerName(rs.getString(ix++));
				teleservicesImport.setSubject(rs.getString(ix++));
				teleservicesImport.setCustomerID(rs.getString(ix++));
				teleservicesImport.setMarketCenter(rs.getString(ix++));
				teleservicesImport.setCustomerAddress(rs.getString(ix++));
				teleservicesImport.setSrContact(rs.getString(ix++));
				teleservicesImport.setSrContactPhone(rs.getString(ix++));
				teleservicesImport.setSrContactEmail(rs.getString(ix++));
				teleservicesImport.setSrCreationDate(rs.getString(ix++));
				teleservicesImport.setSrLastUpdateDate(rs.getTimestamp(ix++));
				teleservicesImport.setTaskCreationDate(rs.getTimestamp(ix++));
				teleservicesImport.setTaskNoteCreationDate(rs.getTimestamp(ix++));
				teleservicesImport.setCreationDate(rs.getTimestamp(ix++));
				teleservicesImport.setOrigID(rs.getLong(ix++));
				teleservicesImport.setSrNoteDetails1(rs.getString(ix++));
				teleservicesImport.setSrNoteDetails2(rs.getString(ix++));
				teleservicesImport.setSrNoteDetails1Clean(rs.getString(ix++));
				teleservicesImport.setSrNoteDetails2Clean(rs.getString(ix++));
				teleservicesImport.setTaskSchEndDate(rs.getTimestamp(ix++));
				teleservicesImport.setProcessed(rs.getInt(ix++));
				teleservicesImport.setSystemUserID(rs.getLong(ix++));
				// The index is not advanced on the last read because nothing follows it.
				teleservicesImport.setTimestamp(rs.getTimestamp(ix));
				al.add(teleservicesImport);
			}
		} catch (Exception e) {
			// Any failure, including a mapping error partway through the rows, is passed to the
			// shared handler rather than thrown as is.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Fills an existing object from the single row that the given statement returns for the
	 * object's ID. The caller supplies the prepared statement, and only the result set is closed
	 * here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, TeleservicesImport teleservicesImport) throws SQLException {
		ResultSet rs = null;
		int ix = 1;
		try {
			stmt.setLong(ix++, teleservicesImport.getID());

			rs = stmt.executeQuery();

			if (true == rs.next()) {
				// Column 1 is the key, which was just bound, so reading starts at
				// column 2. The getters are positional, so this order must match getSQLSelectAll
				// exactly.
				teleservicesImport.setTaskLastUpdateDate(rs.getTimestamp(ix++));
				teleservicesImport.setNoteID(rs.getLong(ix++));
				teleservicesImport.setTaskID(rs.getLong(ix++));
				teleservicesImport.setSrSummary(rs.getString(ix++));
				teleservicesImport.setSrNotes(rs.getString(ix++));
				teleservicesImport.setSrNumber(rs.getString(ix++));
				teleservicesImport.setStatusCode(rs.getString(ix++));
				teleservicesImport.setTaskStatus(rs.getString(ix++));
				teleservicesImport.setSrCreationChannel(rs.getString(ix++));
				teleservicesImport.setProblemCode(rs.getString(ix++));
				teleservicesImport.setSiteName(rs.getString(ix++));
				teleservicesImport.setCustomerName(rs.getString(ix++));
				teleservicesImport.setSubject(rs.getString(ix++));
				teleservicesImport.setCustomerID(rs.getString(ix++));
				teleservicesImport.setMarketCenter(rs.getString(ix++));
				teleservicesImport.setCustomerAddress(rs.getString(ix++));
				teleservicesImport.setSrContact(rs.getString(ix++));
				teleservicesImport.setSrContactPhone(rs.getString(ix++));
				teleservicesImport.setSrContactEmail(rs.getString(ix++));
				teleservicesImport.setSrCreationDate(rs.getString(ix++));
				teleservicesImport.setSrLastUpdateDate(rs.getTimestamp(ix++));
				teleservicesImport.setTaskCreationDate(rs.getTimestamp(ix++));
				teleservicesImport.setTaskNoteCreationDate(rs.getTimestamp(ix++));
				teleservicesImport.setCreationDate(rs.getTimestamp(ix++));
				teleservicesImport.setOrigID(rs.getLong(ix++));
				teleservicesImport.setSrNoteDetails1(rs.getString(ix++));
				teleservicesImport.setSrNoteDetails2(rs.getString(ix++));
				teleservicesImport.setSrNoteDetails1Clean(rs.getString(ix++));
				teleservicesImport.setSrNoteDetails2Clean(rs.getString(ix++));
				teleservicesImport.setTaskSchEndDate(rs.getTimestamp(ix++));
				teleservicesImport.setProcessed(rs.getInt(ix++));
				teleservicesImport.setSystemUserID(rs.getLong(ix++));
				teleservicesImport.setTimestamp(rs.getTimestamp(ix));
			} else {
				// No matching row is reported as an SQLException carrying the NO_DATA_FOUND vendor
				// code, so callers can tell a missing row apart from other SQL errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(TeleservicesImport teleservicesImport) throws ServerArchipelException {
	}

	/**
	 * Shared by create and store. On create the statement carries 35 markers and a new key is
	 * assigned first. On store the same 33 values are bound and the existing ID is bound last, for
	 * the statement's key condition. Returns the object's ID in both cases.
	 */
	public long createOrStore(PreparedStatement stmt, TeleservicesImport teleservicesImport, long sysUserID,
			boolean createOperation) throws SQLException {

		int ix = 1;

		if (true == createOperation) {
			// The key comes from the table's sequence; the incident ID is a column of its own, as an
			// incident brings several notes and a note comes again after its task update.
			teleservicesImport.setID(getTableNextID("TELESERVICESIMPORT"));
			stmt.setLong(ix++, teleservicesImport.getID());
			stmt.setLong(ix++, teleservicesImport.getIncidentID());
		}

		// Binding is positional and must follow the column order in getSQLInsert: the key and
		// INCIDENT_ID first on create, then these 33 values. 35 markers in all.
		stmt.setTimestamp(ix++, teleservicesImport.getTaskLastUpdateDate());
		stmt.setLong(ix++, teleservicesImport.getNoteID());
		stmt.setLong(ix++, teleservicesImport.getTaskID());
		stmt.setString(ix++, teleservicesImport.getSrSummary());
		stmt.setString(ix++, teleservicesImport.getSrNotes());
		stmt.setString(ix++, teleservicesImport.getSrNumber());
		stmt.setString(ix++, teleservicesImport.getStatusCode());
		stmt.setString(ix++, teleservicesImport.getTaskStatus());
		stmt.setString(ix++, teleservicesImport.getSrCreationChannel());
		stmt.setString(ix++, teleservicesImport.getProblemCode());
		stmt.setString(ix++, teleservicesImport.getSiteName());
		stmt.setString(ix++, teleservicesImport.getCustomerName());
		stmt.setString(ix++, teleservicesImport.getSubject());
		stmt.setString(ix++, teleservicesImport.getCustomerID());
		stmt.setString(ix++, teleservicesImport.getMarketCenter());
		stmt.setString(ix++, teleservicesImport.getCustomerAddress());
		stmt.setString(ix++, teleservicesImport.getSrContact());
		stmt.setString(ix++, teleservicesImport.getSrContactPhone());
		stmt.setString(ix++, teleservicesImport.getSrContactEmail());
		stmt.setString(ix++, teleservicesImport.getSrCreationDate());
		stmt.setTimestamp(ix++, teleservicesImport.getSrLastUpdateDate());
		stmt.setTimestamp(ix++, teleservicesImport.getTaskCreationDate());
		stmt.setTimestamp(ix++, teleservicesImport.getTaskNoteCreationDate());
		stmt.setTimestamp(ix++, teleservicesImport.getCreationDate());
		stmt.setLong(ix++, teleservicesImport.getOrigID());
		stmt.setString(ix++, teleservicesImport.getSrNoteDetails1());
		stmt.setString(ix++, teleservicesImport.getSrNoteDetails2());
		stmt.setString(ix++, teleservicesImport.getSrNoteDetails1Clean());
		stmt.setString(ix++, teleservicesImport.getSrNoteDetails2Clean());
		stmt.setTimestamp(ix++, teleservicesImport.getTaskSchEndDate());
		stmt.setInt(ix++, teleservicesImport.getProcessed());
		// The user ID passed in by the caller is written, not the systemUserID held on the object.
		stmt.setLong(ix++, sysUserID);
		// The row timestamp is always the current server time at binding, whatever the object
		// holds.
		stmt.setTimestamp(ix++, Timestamp.valueOf(LocalDateTime.now()));

		// On store the ID follows the 33 values, so it lands on marker 34.
		if (false == createOperation) {
			stmt.setLong(ix, teleservicesImport.getID());
		}

		int rows = stmt.executeUpdate();

		// An update that matches no row raises NO_DATA_FOUND. An insert is not checked for its row
		// count.
		if ((false == createOperation) && (0 == rows)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		// On create this is the sequence value set above, so the caller learns the new key from
		// the return value.
		return teleservicesImport.getID();
	}

	/**
	 * Inserts through the CREATE statement's markers; the object's ID is overwritten with a fresh
	 * sequence value.
	 */
	@Override
	public long create(PreparedStatement stmt, TeleservicesImport teleservicesImport, long sysUserID)
			throws SQLException {
		return createOrStore(stmt, teleservicesImport, sysUserID, true);
	}

	/**
	 * Updates the row whose key is the object's current ID. A missing row surfaces as
	 * NO_DATA_FOUND from createOrStore.
	 */
	@Override
	public void store(PreparedStatement stmt, TeleservicesImport teleservicesImport, long sysUserID)
			throws SQLException {
		createOrStore(stmt, teleservicesImport, sysUserID, false);
	}

	/**
	 * Gets the SQL select all statement sql.
	 * 
	 * 
	 * @return the SQL select all statement
	 */
	private static String getSQLSelectAll() {

		// Lists 34 columns without TELESERVICESIMPORT_ID, starting with INCIDENT_ID. getCollection
		// reads them by position, so any change to this list must be matched there.
		return " select " + "INCIDENT_ID, " + "TASK_LAST_UPDATE_DATE, " + "NOTE_ID, " + "TASK_ID, " + "SR_SUMMARY, "
				+ "SR_NOTES, " + "SR_NUMBER, " + "STATUS_CODE, " + "TASK_STATUS, " + "SR_CREATION_CHANNEL, "
				+ "PROBLEM_CODE, " + "SITE_NAME, " + "CUSTOMER_NAME, " + "SUBJECT,        " + "CUSTOMER_ID, "
				+ "MARKET_CENTER, " + "CUSTOMER_ADDRESS, " + "SR_CONTACT, " + "SR_CONTACT_PHONE, "
				+ "SR_CONTACT_EMAIL, " + "SR_CREATION_DATE, " + "SR_LAST_UPDATE_DATE, " + "TASK_CREATION_DATE, "
				+ "TASK_NOTE_CREATION_DATE,         " + "CREATION_DATE, " + "ORIG_ID, " + "SR_NOTE_DETAILS1, "
				+ "SR_NOTE_DETAILS2, " + "SR_NOTE_DETAILS1_CLEAN, " + "SR_NOTE_DETAILS2_CLEAN, "
				+ "TASK_SCH_END_DATE, " + "PROCESSED, " + "SYSTEMUSER_ID, " + "TIMESTAMP " + " from "
				+ "TELESERVICESIMPORT" + "  where 0 = 0\r\n";
	}

	/**
	 * Gets the SQL insert statement sql.
	 * 
	 * 
	 * @return the SQL insert statement
	 */
	private static String getSQLInsert() {
		// getParams(35) must equal the number of listed columns, and createOrStore must bind them
		// in this order.
		return " insert into " + "TELESERVICESIMPORT" + "  (" + "TELESERVICESIMPORT_ID, " + "INCIDENT_ID, " + "TASK_LAST_UPDATE_DATE, "
				+ "NOTE_ID, " + "TASK_ID, " + "SR_SUMMARY, " + "SR_NOTES, " + "SR_NUMBER, " + "STATUS_CODE, "
				+ "TASK_STATUS, " + "SR_CREATION_CHANNEL, " + "PROBLEM_CODE, " + "SITE_NAME, " + "CUSTOMER_NAME, "
				+ "SUBJECT, " + "CUSTOMER_ID, " + "MARKET_CENTER, " + "CUSTOMER_ADDRESS, " + "SR_CONTACT, "
				+ "SR_CONTACT_PHONE, " + "SR_CONTACT_EMAIL, " + "SR_CREATION_DATE,  " + "SR_LAST_UPDATE_DATE, "
				+ "TASK_CREATION_DATE, " + "TASK_NOTE_CREATION_DATE, " + "CREATION_DATE, " + "ORIG_ID, "
				+ "SR_NOTE_DETAILS1, " + "SR_NOTE_DETAILS2, " + "SR_NOTE_DETAILS1_CLEAN, " + "SR_NOTE_DETAILS2_CLEAN, "
				+ "TASK_SCH_END_DATE, " + "PROCESSED, " + "SYSTEMUSER_ID, " + "TIMESTAMP" + " )  values ( "
				+ getParams(35) + " )";
	}

	/**
	 * Copies rows for the plant's market center from the remote table into TELESERVICESIMPORT, one
	 * create per row not yet imported. The try wraps the whole loop, so an exception on one row
	 * ends the loop and leaves the remaining rows unread.
	 */
	@Override
	public void processBringDataFromTeleservicesOracleIntoDB(PlantProcess plantProcess,
			ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection conn = Transaction.getConnection();
		TeleservicesImport teleservicesImport = null;

		int ix = 1;
		try {

			String sqlStatement = this.getSelectToRetrieveFromTeleservicesDB();

			stmt = conn.prepareStatement(sqlStatement);
			// The plant's code is the only bound value and filters the remote rows on
			// MARKET_CENTER.
			stmt.setString(ix, plantProcess.getPlant().getCode());

			rs = stmt.executeQuery();
			while (rs.next()) {

				// The index is reset for each row, because columns are read by position within
				// that row.
				ix = 1;

				teleservicesImport = new TeleservicesImport();

				// Note ID and task update date come first in the remote select so the duplicate
				// check can run before the other 27 columns are read.
				teleservicesImport.setNoteID(rs.getLong(ix++));

				teleservicesImport.setTaskLastUpdateDate(rs.getTimestamp(ix++));

				long noteID = this.getTeleservicesNoteID(teleservicesImport);

				// A note ID of 42 already stored with the same task update date returns a positive
				// ID and is skipped. The same note with a newer update date finds no match and is
				// imported as a new row.
				if (noteID > 0) {
					// this record has been already imported
					continue;
				}

				// Positions from here follow getSelectToRetrieveFromTeleservicesDB, which orders
				// columns unlike the local select. INCIDENT_ID is column 3 here but column 1 in
				// getSQLSelectAll.
				teleservicesImport.setIncidentID(rs.getLong(ix++));
				teleservicesImport.setTaskID(rs.getLong(ix++));
				teleservicesImport.setSrSummary(rs.getString(ix++));
				teleservicesImport.setSrNotes(rs.getString(ix++));
				teleservicesImport.setSrNumber(rs.getString(ix++));
				teleservicesImport.setStatusCode(rs.getString(ix++));
				teleservicesImport.setTaskStatus(rs.getString(ix++));
				teleservicesImport.setSrCreationChannel(rs.getString(ix++));
				teleservicesImport.setProblemCode(rs.getString(ix++));
				teleservicesImport.setSiteName(rs.getString(ix++));
				teleservicesImport.setCustomerName(rs.getString(ix++));
				teleservicesImport.setSubject(rs.getString(ix++));
				teleservicesImport.setCustomerID(rs.getString(ix++));
				teleservicesImport.setMarketCenter(rs.getString(ix++));
				teleservicesImport.setCustomerAddress(rs.getString(ix++));
				teleservicesImport.setSrContact(rs.getString(ix++));
				teleservicesImport.setSrContactPhone(rs.getString(ix++));
				teleservicesImport.setSrContactEmail(rs.getString(ix++));
				teleservicesImport.setSrCreationDate(rs.getString(ix++));
				teleservicesImport.setSrLastUpdateDate(rs.getTimestamp(ix++));
				teleservicesImport.setTaskCreationDate(rs.getTimestamp(ix++));
				teleservicesImport.setTaskNoteCreationDate(rs.getTimestamp(ix++));
				teleservicesImport.setCreationDate(rs.getTimestamp(ix++));
				// The remote column ORG_ID fills origID, which is stored locally as ORIG_ID.
				teleservicesImport.setOrigID(rs.getLong(ix++));
				teleservicesImport.setSrNoteDetails1(rs.getString(ix++));
				teleservicesImport.setSrNoteDetails2(rs.getString(ix++));

				// Column 29 is the last in the remote select. The clean note details, processed
				// flag and user ID are not read from the remote row and are left as the new object
				// holds them.
				teleservicesImport.setTaskSchEndDate(rs.getTimestamp(ix));

				// The one-argument create is inherited and is the step that writes the local row
				// and assigns its key.
				this.create(teleservicesImport);

				// With DEBUG_LEVEL at 2 or more, each created row is logged by note, task, service
				// request number and update date. At 1 or below nothing is logged here.
				if (AppServer.getIntSettingValue("DEBUG_LEVEL") > 1) {
					processingLog.addMessageLinePlusNewLine(
							"Importing Oracle Teleservice Data: noteID = " + teleservicesImport.getNoteID() + ", "
									+ "taskID = " + teleservicesImport.getTaskID() + ", " + "srNumber = "
									+ teleservicesImport.getSrNumber() + ", " + "lastUpdateDate = "
									+ teleservicesImport.getTaskLastUpdateDate());
				}

			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	/**
	 * Looks up a stored row by the pair of note ID and task update date. Any exception from the
	 * lookup yields -1, so the caller treats the row as new. A returned 0 also counts as new,
	 * since the caller checks for values above 0.
	 */
	private long getTeleservicesNoteID(TeleservicesImport teleservicesImport) {

		long noteID = -1;

		try {
			noteID = HelperService.getIDByCode(
					"TELESERVICESIMPORT",
					"NOTE_ID",
					"NOTE_ID",
					teleservicesImport.getNoteID(),
					"TASK_LAST_UPDATE_DATE",
					teleservicesImport.getTaskLastUpdateDate());
		} catch (Exception e) {
			// There is no such note ID
			noteID = -1;
		}

		return noteID;
	}

	/**
	 * Selects the 29 remote columns for one market center, ordered by task and then note, matching
	 * the local ordering in getCollection. The single marker is bound to the plant code by the
	 * import.
	 */
	private String getSelectToRetrieveFromTeleservicesDB() {

		String statement = "select NOTE_ID,\r\n" +
				"       TASK_LAST_UPDATE_DATE,\r\n" +
				"       INCIDENT_ID,\r\n" +
				"       TASK_ID,\r\n" +
				"       SR_SUMMARY,\r\n" +
				"       SR_NOTES,\r\n" +
				"       SR_NUMBER,\r\n" +
				"       STATUS_CODE,\r\n" +
				"       TASK_STATUS,\r\n" +
				"       SR_CREATION_CHANNEL,\r\n" +
				"       PROBLEM_CODE,\r\n" +
				"       SITE_NAME,\r\n" +
				"       CUSTOMER_NAME,\r\n" +
				"       SUBJECT,\r\n" +
				"       CUSTOMER_ID,\r\n" +
				"       MARKET_CENTER,\r\n" +
				"       CUSTOMER_ADDRESS,\r\n" +
				"       SR_CONTACT,\r\n" +
				"       SR_CONTACT_PHONE,\r\n" +
				"       SR_CONTACT_EMAIL,\r\n" +
				"       SR_CREATION_DATE,\r\n" +
				"       SR_LAST_UPDATE_DATE,\r\n" +
				"       TASK_CREATION_DATE,\r\n" +
				"       TASK_NOTE_CREATION_DATE,\r\n" +
				"       CREATION_DATE,\r\n" +
				"       ORG_ID,\r\n" +
				"       SR_NOTE_DETAILS1,\r\n" +
				"       SR_NOTE_DETAILS2,\r\n" +
				"       TASK_SCH_END_DATE\r\n" +
				"  from XXCS_RSR_APP_TAB_ALL@TELESRLINK\r\n" +
				" where MARKET_CENTER = ?\r\n" +
				" order by TASK_ID, NOTE_ID asc\r\n";

		return statement;
	}

	/**
	 * Runs a stored procedure with no parameters on the current transaction's connection. Its
	 * effect is defined in the database, not here.
	 */
	@Override
	public void cleanTeleserviceEmailData() throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		try {

			final String SP_NAME = "oracleTeleServicesCleaningData";

			// JDBC escape call syntax, so the driver translates the call for the target database.
			stmt = conn.prepareCall("{call " + SP_NAME + "()}");

			stmt.execute();

		}

		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Maps three selection property names to their columns, case-insensitively, so "sr_number"
	 * resolves to SR_NUMBER. Any other name is resolved by the base class.
	 */
	@Override
	public String getDBColumnByProperty(String property) {

		if ("PROCESSED".equalsIgnoreCase(property))
			return "PROCESSED";
		if ("SR_NUMBER".equalsIgnoreCase(property))
			return "SR_NUMBER";
		if ("MARKET_CENTER".equalsIgnoreCase(property))
			return "MARKET_CENTER";

		return super.getDBColumnByProperty(property);

	}

}
