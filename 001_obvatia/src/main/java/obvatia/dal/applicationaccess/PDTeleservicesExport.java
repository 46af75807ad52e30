/*
 * Reads and writes TELESERVICESEXPORT rows, each linking a contact and optionally a follow-up note
 * to a plant, with an ERD date, notes, a resolved flag, a status and created, e-mail-sent and
 * processed timestamps. The constructor fills the inherited CREATE, STORE, LOAD and REMOVE
 * statements, which create, store and loadInfo bind and read purely by position, so the column
 * lists in the SQL builders and the index order in those methods must always change together.
 * createTeleservicesExportRecord builds a new row from a contact. getRecordsForProcessing lists a
 * plant's unsent rows, while updateStatusAndProcessedTimestamp and storeInfo record progress on
 * them. getCollection feeds a list view with customer and route summaries.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.ContactTeleservices;
import obvatia.bl.applicationaccess.DTOTeleservicesExport;
import obvatia.bl.applicationaccess.TeleservicesExport;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate.
 */
@Repository
public final class PDTeleservicesExport extends PersistenceDelegate<TeleservicesExport> implements IPDTeleservicesExport {
	
	private IPDContactTeleservices pdContactTeleservices;
	
	/**
	 * Supplies the customer's default business unit, whose plant becomes the plant of each record
	 * built in createTeleservicesExportRecord.
	 */
	private IPDCustomer pdCustomer;
	
	/**
	 * The insert, update and select built below share one column order with createOrStore and
	 * loadInfo; REMOVE deletes a single row by its ID.
	 */
	public PDTeleservicesExport() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		LOAD = getSQLSelectOneRecord();
		REMOVE = " delete from TELESERVICESEXPORT where TELESERVICESEXPORT_ID = ? ";
	}
	
	/**
	 * Lists exports whose e-mail is unsent or whose processing is unfinished, for contacts with
	 * status below 6, each as a DTOTeleservicesExport with the contact's teleservices data,
	 * customer number and name, and route summaries. Exceptions go to
	 * ExceptionHandlerServer.handle, and the result set and statement are closed in every case.
	 */
	@Override
	public ArrayList<TeleservicesExport> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TeleservicesExport> al = null;
		
		// language of the day descriptions in the route query
		long languageID = getSession().getCurrentLanguage().getID();
		
		try {
			String sqlStatement = getSQLSelectAll();
			// The criteria are appended after a leading and, so they narrow the fixed filter
			// rather than replace it.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// The language placeholder sits in the v_routes block at the start of the text, so it
			// is parameter 1 and the criteria bind from index 2 on.
			stmt.setLong(index++, languageID);
			if (sqlWhere != null) doBindVariables(index, stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity; the list still grows to hold
			// every row.
			al = new ArrayList<TeleservicesExport>(rs.getFetchSize());
			while(rs.next()) {
				index = 1;
				// Columns are read strictly in select order: export ID, export contact ID,
				// teleservices contact ID, SR number, task ID, subject e-mail, customer number,
				// name, the export fields, then three route summaries, 17 in all.
				DTOTeleservicesExport teleservicesExport = new DTOTeleservicesExport(rs.getLong(index++));
				// CONTACT 
				teleservicesExport.setContact(new Contact(rs.getLong(index++)));
				// CONTACTTELESERVICES
				long tsContactId = rs.getLong(index++);
				// CTS.CONTACT_ID is null when the outer join found no teleservices row; the
				// contact then gets no ContactTeleservices and the three columns after it are
				// stepped over, so the customer number still lands on column 7.
				if(!rs.wasNull()) {
					teleservicesExport.getContact().setContactTeleservices(new ContactTeleservices(tsContactId));
					teleservicesExport.getContact().getContactTeleservices().setSrNumber(rs.getString(index++));
					teleservicesExport.getContact().getContactTeleservices().setTaskId(rs.getLong(index++));
					teleservicesExport.getContact().getContactTeleservices().setSubjectEmail(rs.getString(index++));
				}
				else {
					// no teleservices record: skip its columns
					index++;
					index++;
					index++;
				}
				// A new CustomerLink receives only the customer number and name; no customer ID is
				// read here.
				teleservicesExport.getContact().setCustomerLink(new CustomerLink());
				// CUSTOMER
				teleservicesExport.getContact().getCustomerLink().setCustomerNumber(rs.getLong(index++));
				teleservicesExport.getContact().getCustomerLink().setName(rs.getString(index++));
				// TELESERVICESEXPORT
				teleservicesExport.setCreatedTimestamp(rs.getTimestamp(index++));
				teleservicesExport.setEmailSentTimestamp(rs.getTimestamp(index++));
				teleservicesExport.setStatus(rs.getInt(index++));
				Date rdDate = rs.getDate(index++);	teleservicesExport.setErdDate(rdDate == null ? null : rdDate.toLocalDate());
				teleservicesExport.setNotes(rs.getString(index++));
				// Only the exact string Y counts as resolved; N, null or any other value gives
				// false, matching the Y or N that createOrStore writes.
				teleservicesExport.setResolved("Y".equals(rs.getString(index++)));
				
				// Each summary holds the customer's one distinct value, <Multiple> when there are
				// several, or an empty string when there are none.
				teleservicesExport.setCustomerRoutesNumbers(rs.getString(index++));
				teleservicesExport.setCustomerRoutesDescriptions(rs.getString(index++));
				// Column 17 is the last, so the index is not advanced.
				teleservicesExport.setCustomerRoutesDays(rs.getString(index));
								
				al.add(teleservicesExport);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	/**
	 * Fills an export whose ID is already set from the LOAD statement, and raises NO_DATA_FOUND
	 * when no row has that ID.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, TeleservicesExport teleservicesExport) throws SQLException {
		int index = 1;
		ResultSet rs = null;
		try {
			// Binding the ID moves the index to 2, which is where reading resumes: column 1 is the
			// export ID the caller already holds, so it is skipped.
			stmt.setLong(index++, teleservicesExport.getID());
			rs = stmt.executeQuery();
			if(!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			teleservicesExport.setContact(new Contact(rs.getLong(index++)));
			// getLong returns 0 for SQL null, so wasNull decides whether a ContactFollowUpNote is
			// created at all instead of one with ID 0.
			long contactFollowUpNoteID = rs.getLong(index++);	teleservicesExport.setContactFollowUpNote(rs.wasNull() ? null : new ContactFollowUpNote(contactFollowUpNoteID));
			Date rdDate = rs.getDate(index++);		teleservicesExport.setErdDate(rdDate == null ? null : rdDate.toLocalDate());
			teleservicesExport.setNotes(rs.getString(index++));
			teleservicesExport.setResolved("Y".equals(rs.getString(index++)));
			teleservicesExport.setCreatedTimestamp(rs.getTimestamp(index++));
			teleservicesExport.setEmailSentTimestamp(rs.getTimestamp(index++));
			teleservicesExport.setProcessedTimestamp(rs.getTimestamp(index++));
			teleservicesExport.setStatus(rs.getInt(index++));
			teleservicesExport.setPlant(new Plant(rs.getLong(index++)));
			teleservicesExport.setSystemUserID(rs.getLong(index++));
			// Column 13 is the last, so the index is not advanced.
			teleservicesExport.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}
	
	@Override
	public void loadDetails(TeleservicesExport teleservicesExport) throws ServerArchipelException {
	}

	/**
	 * Shared by create and store: for an insert it takes the next table ID, puts it on the record
	 * and binds it first; for an update the same twelve values follow and the ID is bound last,
	 * for the where clause. Trace: an insert binds ID at 1 and the row timestamp at 13; an update
	 * binds contact at 1, the timestamp at 12 and the ID at 13. The record's ID is returned either
	 * way.
	 */
	public long createOrStore(PreparedStatement stmt, TeleservicesExport teleservicesExport, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// Any failure while getting the next ID is rethrown as an SQLException with the
				// localized msgFail_to_get_nextID text.
				id = getTableNextID("TELESERVICESEXPORT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			teleservicesExport.setID(id);
			stmt.setLong(index++, teleservicesExport.getID());
		}
		// The contact and the plant must both be set, because their IDs are read with no null
		// check.
		stmt.setLong(index++, teleservicesExport.getContact().getID());
		// Missing values are bound as typed SQL nulls, since setLong and setDate cannot carry an
		// absent value.
		if (teleservicesExport.getContactFollowUpNote() == null) stmt.setNull(index++, Types.NUMERIC); else stmt.setLong(index++, teleservicesExport.getContactFollowUpNote().getID());
		if (teleservicesExport.getErdDate() == null) stmt.setNull(index++, Types.DATE); else stmt.setDate(index++, Date.valueOf(teleservicesExport.getErdDate()));
		stmt.setString(index++, teleservicesExport.getNotes());
		stmt.setString(index++, teleservicesExport.isResolved() ? "Y" : "N");
		stmt.setTimestamp(index++, teleservicesExport.getCreatedTimestamp());
		stmt.setTimestamp(index++, teleservicesExport.getEmailSentTimestamp());
		stmt.setTimestamp(index++, teleservicesExport.getProcessedTimestamp());
		stmt.setInt(index++, teleservicesExport.getStatus());
		stmt.setLong(index++, teleservicesExport.getPlant().getID());
		// SYSTEMUSER_ID and TIMESTAMP take the sysUserID argument and the current time, not the
		// record's own fields.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) stmt.setLong(index, teleservicesExport.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND; an insert does not check the row
		// count.
		if (!createOperation) if (rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return teleservicesExport.getID();
	}
	
	@Override
	public long create(PreparedStatement stmt, TeleservicesExport teleservicesExport, long sysUserID) throws SQLException {
		return createOrStore(stmt, teleservicesExport, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, TeleservicesExport teleservicesExport, long sysUserID) throws SQLException {
		createOrStore(stmt, teleservicesExport, sysUserID, false);
	}
	
	/**
	 * v_routes lists each customer's route number, route description and delivery-day description
	 * from route stops that are active today (sysdate between the truncated active and inactive
	 * dates) or become active later. The day description is outer-joined for the session language,
	 * so stops lacking one stay in with a null description, which count(distinct) ignores.
	 * Example: a customer on routes 12 and 15 gets <Multiple> as route number, one on route 12
	 * only gets 12. The outer filter keeps rows lacking either the sent or the processed time.
	 */
	private static String getSQLSelectAll() {
		return 
		  "with v_routes as\r\n"
		+ " (select R.ROUTENUMBER  rNo,\r\n"
		+ "         R.DESCRIPTION  rDescr,\r\n"
		+ "         DD.DESCRIPTION dayDescr,\r\n"
		+ "         RS.CUSTOMER_ID custID\r\n"
		+ "    from ROUTESTOP RS,\r\n"
		+ "\t\t\t\t\tDELIVERYSCHEMESPERSTOP DSPS left outer join DAY_DESC DD on DD.DAY_ID = DSPS.DAY_ID and DD.LANGUAGE_ID = ?,\r\n"
		+ "\t\t\t\t\tROUTE R \r\n"
		+ "   where DSPS.CUSTOMER_ID = RS.CUSTOMER_ID\r\n"
		+ "     AND RS.ROUTESTOP_ID = DSPS.ROUTESTOP_ID\r\n"
		+ "     AND RS.ROUTE_ID = R.ROUTE_ID\r\n"
		+ "\t\t\tAND ((trunc(RS.DATEACTIVE) <= sysdate and sysdate <= trunc(RS.DATEINACTIVE) ) \r\n"
		+ "\t\t\t\t   OR trunc(RS.DATEACTIVE) > sysdate)) \r\n"
		+ " select TSE.TELESERVICESEXPORT_ID,\r\n"
		+ "       TSE.CONTACT_ID,\r\n"
		+ "       CTS.CONTACT_ID,\r\n"
		+ "       CTS.SR_NUMBER,\r\n"
		+ "       CTS.TASK_ID,\r\n"
		+ "       CTS.SUBJECT_EMAIL,\r\n"
		+ "       C.CUSTOMERNUMBER,\r\n"
		+ "       C.NAME,\r\n"
		+ "       TSE.CREATEDTIMESTAMP,\r\n"
		+ "       TSE.EMAILSENTTIMESTAMP,\r\n"
		+ "       TSE.STATUS,\r\n"
		+ "       TSE.ERD_DATE,\r\n"
		+ "       TSE.NOTES,\r\n"
		+ "       TSE.RESOLVED,\r\n"
		+ "       (select distinct case\r\n"
		+ "                          when count(distinct rNo) > 1 then '<Multiple>'\r\n"
		+ "                          when count(distinct rNo) = 1 then max(to_char(rNo))\r\n"
		+ "                          else ''\r\n"
		+ "                        end\r\n"
		+ "          from v_routes\r\n"
		+ "         where custID = C.CUSTOMER_ID) routeNumber,\r\n"
		+ "       (select distinct case\r\n"
		+ "                          when count(distinct rDescr) > 1 then '<Multiple>'\r\n"
		+ "                          when count(distinct rDescr) = 1 then max(rDescr)\r\n"
		+ "                          else ''\r\n"
		+ "                        end\r\n"
		+ "          from v_routes\r\n"
		+ "         where custID = C.CUSTOMER_ID) routeDescription,\r\n"
		+ "       (select distinct case\r\n"
		+ "                          when count(distinct dayDescr) > 1 then '<Multiple>'\r\n"
		+ "                          when count(distinct dayDescr) = 1 then max(dayDescr)\r\n"
		+ "                          else ''\r\n"
		+ "                        end\r\n"
		+ "          from v_routes\r\n"
		+ "         where custID = C.CUSTOMER_ID) dayDescription\r\n"
		+ "  from TELESERVICESEXPORT TSE\r\n"
		+ "  left outer join CONTACTTELESERVICES CTS\r\n"
		+ "    on TSE.CONTACT_ID = CTS.CONTACT_ID\r\n"
		+ "  join CONTACT CT\r\n"
		+ "    on TSE.CONTACT_ID = CT.CONTACT_ID\r\n"
		+ "  join CUSTOMER C\r\n"
		+ "    on CT.CUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n"
		+ " where (TSE.EMAILSENTTIMESTAMP is null or TSE.PROCESSEDTIMESTAMP is null) and \r\n"
		+ " CT.STATUS < 6";
	}
	/**
	 * loadInfo reads these columns from CONTACT_ID onward, so their order must match its reads.
	 */
	private static String getSQLSelectOneRecord() {
		return
			" select TELESERVICESEXPORT_ID, CONTACT_ID, CONTACTFOLLOWUPNOTE_ID, ERD_DATE, NOTES, RESOLVED, CREATEDTIMESTAMP, EMAILSENTTIMESTAMP, PROCESSEDTIMESTAMP, STATUS, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP "+
			" from TELESERVICESEXPORT "+
			" where TELESERVICESEXPORT_ID = ? ";
	}
	/**
	 * The 13 placeholders must equal the column list and the 13 values createOrStore binds when
	 * creating, the ID first.
	 */
	private static String getSQLInsert() {
		return
			" insert into TELESERVICESEXPORT "+
			" (TELESERVICESEXPORT_ID, CONTACT_ID, CONTACTFOLLOWUPNOTE_ID, ERD_DATE, NOTES, RESOLVED, CREATEDTIMESTAMP, EMAILSENTTIMESTAMP, PROCESSEDTIMESTAMP, STATUS, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP ) "+
			" values ( "+getParams(13)+" )";
	}
	/**
	 * Twelve set columns then the ID, in the exact order createOrStore binds them when storing.
	 */
	private static String getSQLUpdate() {
		return
			" update TELESERVICESEXPORT "+
			" set  CONTACT_ID = ?, CONTACTFOLLOWUPNOTE_ID = ?, ERD_DATE = ?, NOTES = ?, RESOLVED = ?, CREATEDTIMESTAMP = ?, EMAILSENTTIMESTAMP = ?, PROCESSEDTIMESTAMP = ?, STATUS = ?, "+
			" PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
			" where TELESERVICESEXPORT_ID = ? ";
	}
	
	/*
	 * Loads the plant's records whose e-mail has not been sent yet.
	 */
	@Override
	public ArrayList<TeleservicesExport> getRecordsForProcessing(long plantProcessID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TeleservicesExport> al = null;
		try {
			// Status, plant, system user and row timestamp are not selected, so the returned
			// records do not carry them; the two teleservices columns come 10th and 11th.
			String sqlStatement = 
				" select TSE.TELESERVICESEXPORT_ID, TSE.CONTACT_ID, TSE.CONTACTFOLLOWUPNOTE_ID, \n"+
		"  TSE.ERD_DATE, TSE.NOTES, TSE.RESOLVED, TSE.CREATEDTIMESTAMP, TSE.EMAILSENTTIMESTAMP, \n"+
				"  TSE.PROCESSEDTIMESTAMP, \n"+
					"  CTS.CONTACT_ID, CTS.SUBJECT_EMAIL \n"+
				"  from TELESERVICESEXPORT TSE left outer join CONTACTTELESERVICES CTS on TSE.CONTACT_ID = CTS.CONTACT_ID \n"+
				"  where TSE.EMAILSENTTIMESTAMP is null and TSE.PLANT_ID = ? \n"+ 
				"  order by TSE.TELESERVICESEXPORT_ID ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantProcessID);
			rs = stmt.executeQuery();
			al = new ArrayList<TeleservicesExport>(rs.getFetchSize());
			while(rs.next()) {
				int index = 1;
				TeleservicesExport teleservicesExport = new TeleservicesExport(rs.getLong(index++));
				teleservicesExport.setContact(new Contact(rs.getLong(index++)));
				long contactFollowUpNoteID = rs.getLong(index++); if (!rs.wasNull()) teleservicesExport.setContactFollowUpNote(new ContactFollowUpNote(contactFollowUpNoteID));
				Date rdDate = rs.getDate(index++);	teleservicesExport.setErdDate(rdDate == null ? null : rdDate.toLocalDate());
				teleservicesExport.setNotes(rs.getString(index++));
				teleservicesExport.setResolved("Y".equals(rs.getString(index++)));
				teleservicesExport.setCreatedTimestamp(rs.getTimestamp(index++));
				teleservicesExport.setEmailSentTimestamp(rs.getTimestamp(index++));
				teleservicesExport.setProcessedTimestamp(rs.getTimestamp(index++));
				long tsContactId = rs.getLong(index++);
				// Without a teleservices row the contact gets no ContactTeleservices and column 11
				// is not read.
				if(!rs.wasNull()) {
					teleservicesExport.getContact().setContactTeleservices(new ContactTeleservices(tsContactId));
					teleservicesExport.getContact().getContactTeleservices().setSubjectEmail(rs.getString(index));
				}
				al.add(teleservicesExport);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Builds and inserts a new export for a contact, taking the notes from the new follow-up note
	 * when one is given and the resolved flag from whether the contact's requested status is
	 * closed.
	 */
	@Override
	public void createTeleservicesExportRecord(Contact contact, ContactFollowUpNote newFollowUpNote) throws ServerArchipelException {
			TeleservicesExport teleservicesExport = new TeleservicesExport();
			teleservicesExport.setContact(contact);
			teleservicesExport.setContactFollowUpNote(newFollowUpNote);
			// The ERD date is set only when the default follow-up date was changed, and is cut to
			// a calendar day in the server's default time zone.
			teleservicesExport.setErdDate(contact.isDefaultFollowUpDateChanged() ? contact.getFollowUpDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate() : null);
			teleservicesExport.setNotes(newFollowUpNote != null ? newFollowUpNote.getNote() : null);
			teleservicesExport.setResolved(contact.isRequestedStatusClosed());
			teleservicesExport.setCreatedTimestamp(Timestamp.valueOf(LocalDateTime.now()));
			teleservicesExport.setEmailSentTimestamp(null);
			teleservicesExport.setProcessedTimestamp(null);
			// Status 0 with no sent or processed time puts the new row in getRecordsForProcessing
			// for its plant and, while the contact's status is below 6, in getCollection.
			teleservicesExport.setStatus(0);
			// A contact without a customer link passes -1 as the customer id for the plant lookup.
			// The record is kept under the plant of the customer's default business unit (process 173 reads it by plant).
			long plantID = obvatia.dal.garment.MappedPD.queryLong("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?",
					pdCustomer.getCustomerDefaultBusinessUnitID(contact.getCustomerLink() != null ? contact.getCustomerLink().getID() : -1));
			teleservicesExport.setPlant(new Plant(plantID));
			// createOrStore writes the current time and its sysUserID argument to the TIMESTAMP
			// and SYSTEMUSER_ID columns, so these two fields only affect the object in memory.
			teleservicesExport.setTimestamp(Timestamp.valueOf(LocalDateTime.now()));
			teleservicesExport.setSystemUserID(getSysUserID());
			// No ID is set here; createOrStore takes the next table ID and stores it back on the
			// object.
			create(teleservicesExport);
	}
	/**
	 * Sets the status, the session user's ID and the current time on one row, adding the processed
	 * time only for status 2. Trace: status 1 binds status, user, time, then the ID as parameter
	 * 4; status 2 binds the processed time fourth and the ID fifth.
	 */
	@Override
	public void updateStatusAndProcessedTimestamp(long teleservicesExportID, int status) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;
		try {
			// the processed timestamp is only set for status 2
			String sqlStatement = 
				 "update TELESERVICESEXPORT T\r\n"
				+ "   set T.STATUS             = ?,\r\n"
				+ "       T.SYSTEMUSER_ID      = ?,\r\n"
				+ "       T.TIMESTAMP          = ?\r\n"
				+ (status == 2 ? "       ,T.PROCESSEDTIMESTAMP = ?\r\n" : "\r\n")
				+ " where T.TELESERVICESEXPORT_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(index++, status);
			stmt.setLong(index++, getSession().getSysUserProfile().getID()); 
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			// This check must match the one that built the statement, or the ID would go to the
			// wrong placeholder.
			if (status == 2)
				stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index, teleservicesExportID);
			// The updated row count is not checked, so an unknown ID changes nothing and raises
			// nothing here.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Stores the export's changed state (status, sent and processed times). */
	@Override
	public void storeInfo(TeleservicesExport teleservicesExport) throws ServerArchipelException {
		// Runs the update built in the constructor, which rewrites every column of the row, not
		// only status and times, and raises NO_DATA_FOUND if the ID matches no row.
		store(teleservicesExport);
	}
}
