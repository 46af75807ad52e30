/*
 * Persists contact follow-up notes as children of a contact, mapping the CONTACTFOLLOWUPNOTE table
 * to ContactFollowUpNote objects and to ContactFollowUpNoteDTO objects for the mobile route app.
 * The constructor hands the SQL built by the static helpers to the PDPOChild base, and create and
 * store both bind their statement through createOrStore, so the column order in those strings and
 * the bind order there must stay in step. Each read method takes its connection from Transaction,
 * closes only its result set and statement, and passes any exception to ExceptionHandlerServer.
 * Which timestamp fills the two timestamp columns depends on whether the server has the
 * ROUTEASSISTANTFIREBASE module.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ContactFollowUpNoteDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSMobileUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContactFollowUpNote extends PDPOChild<ContactFollowUpNote> implements IPDContactFollowUpNote {

    /**
     * Bound against CONTACT.SHOWONROUTELIST in getNewContactFollowUpNotes.
     */
    private final static String YES = "Y";

    IPDContact pdContact;

    public PDContactFollowUpNote() {
        // The base class receives the insert, update and delete SQL here, and LOAD is set to the
        // single-record select, so all four statements share the column order used by the mapping
        // code below.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        LOAD = getSQLSelectOneRecord();
    }

    /**
     * This method retrieves a list of objects using parentID. If it doesn't
     * find any object it will return empty collection. It doesn't close the
     * connection.
     *
     * @param parentID
     * @throws ServerArchipelException
     * @return ArrayList<ContactFollowUpNote>
     */
    @Override
    public ArrayList<ContactFollowUpNote> loadAll(long parentID) throws ServerArchipelException {

        // The connection belongs to the current Transaction and is left open; the finally block
        // releases only the result set and statement.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<ContactFollowUpNote> al = null;

        try {

            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            // The list is created only after the query has run, so a parent with no notes yields
            // an empty list.
            al = new ArrayList<>();
            while (rs.next()) {
                // The index walks the columns in getSQLSelectAll order; adding or reordering a
                // selected column means shifting every getter after it.
                int index = 1;
                ContactFollowUpNote contactfollowupnote = new ContactFollowUpNote(rs.getLong(index++));
                contactfollowupnote.setContact(new Contact(rs.getLong(index++)));
                contactfollowupnote.setCreationTimestamp(rs.getTimestamp(index++));
                contactfollowupnote.setCreatedByUserName(rs.getString(index++));
                contactfollowupnote.setCreatedByUserFullName(rs.getString(index++));
                contactfollowupnote.setCreatedByUserID(rs.getLong(index++));
                contactfollowupnote.setNote(rs.getString(index++));
                contactfollowupnote.setSystemUserName(rs.getString(index++));
                contactfollowupnote.setSystemUserID(rs.getLong(index++));
                contactfollowupnote.setTimestamp(rs.getTimestamp(index));
                al.add(contactfollowupnote);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }

        return al;
    }

    /**
     * This method loads a single object.
     *
     * @param contactfollowupnote
     * @throws ServerArchipelException
     */
    @Override
    public void load(ContactFollowUpNote contactfollowupnote) throws ServerArchipelException {

        int index = 1;
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = getSQLSelectOneRecord();

            stmt = con.prepareStatement(sqlStatement);
            // The caller must have set the ID already, because it is the only key used for the
            // lookup.
            stmt.setLong(1, contactfollowupnote.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // A missing row becomes an SQLException carrying NO_DATA_FOUND, so the handler in
                // the catch block sees it like any other database failure.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Column 1 is the ID, already known from the argument, so reading starts at
            // CONTACT_ID.
            index = 2;
            contactfollowupnote.setContact(new Contact(rs.getLong(index++)));
            contactfollowupnote.setCreationTimestamp(rs.getTimestamp(index++));
            contactfollowupnote.setCreatedByUserName(rs.getString(index++));
            contactfollowupnote.setCreatedByUserFullName(rs.getString(index++));
            contactfollowupnote.setCreatedByUserID(rs.getLong(index++));
            contactfollowupnote.setNote(rs.getString(index++));
            contactfollowupnote.setSystemUserName(rs.getString(index++));
            contactfollowupnote.setSystemUserID(rs.getLong(index++));
            contactfollowupnote.setTimestamp(rs.getTimestamp(index));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Binds all ten parameters of either the insert or the update statement and executes it,
     * returning the new ID on create and 0 on store. On insert the order is ID, CONTACT_ID,
     * CREATIONTIMESTAMP, ..., SYSTEMUSER_ID, TIMESTAMP; on update it is CONTACT_ID, ..., TIMESTAMP
     * and then the ID for the where clause, so both paths end at index 10.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, ContactFollowUpNote contactfollowupnote,
            long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                // Any failure to get the next key is rethrown as an SQLException with a localized
                // message, and the original exception is not attached.
                id = getTableNextID("CONTACTFOLLOWUPNOTE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The generated ID is written back into the note before binding, so the caller's
            // object holds its new key once the insert runs.
            contactfollowupnote.setID(id);
            stmt.setLong(index++, contactfollowupnote.getID());
        }

        stmt.setLong(index++, parentID);

        // This slot is CREATIONTIMESTAMP. Without the module, an insert stores the change
        // timestamp here; with the module, or on any update, it stores the creation timestamp.
        if (createOperation && !AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTFIREBASE)) {
            stmt.setTimestamp(index++, contactfollowupnote.getTimestamp());
        } else {
            stmt.setTimestamp(index++, contactfollowupnote.getCreationTimestamp());
        }

        stmt.setString(index++, contactfollowupnote.getCreatedByUserName());
        stmt.setString(index++, contactfollowupnote.getCreatedByUserFullName());
        stmt.setLong(index++, contactfollowupnote.getCreatedByUserID());
        stmt.setString(index++, contactfollowupnote.getNote());
        stmt.setString(index++, contactfollowupnote.getSystemUserName());
        // SYSTEMUSER_ID comes from the sysUserID argument, not from the note object.
        stmt.setLong(index++, sysUserID);

        // This slot is TIMESTAMP. Example: with the module on, both columns get
        // getCreationTimestamp(); with it off, an insert puts getTimestamp() in both, while an
        // update keeps the creation timestamp in the first.
        if (AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTFIREBASE)) {
            stmt.setTimestamp(index++, contactfollowupnote.getCreationTimestamp());
        } else {
            stmt.setTimestamp(index++, contactfollowupnote.getTimestamp());
        }

        if (!createOperation) {
            // On update the ID fills the final where-clause parameter, which follows the nine set
            // columns.
            stmt.setLong(index, contactfollowupnote.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND; an insert's row count is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, ContactFollowUpNote contactfollowupnote,
            long sysUserID) throws SQLException {
        return createOrStore(stmt, parentID, contactfollowupnote, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, ContactFollowUpNote contactfollowupnote,
            long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, contactfollowupnote, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        ContactFollowUpNote contactfollowupnote = (ContactFollowUpNote) po;
        // Throws ClassCastException if po is not a ContactFollowUpNote, and needs the note's
        // contact to be set.
        return contactfollowupnote.getContact().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        ContactFollowUpNote contactfollowupnote = (ContactFollowUpNote) po;
        return contactfollowupnote.toString();
    }

    private static String getSQLSelectAll() {
        // Column order here must match the reads in loadAll.
        return " select CONTACTFOLLOWUPNOTE_ID, CONTACT_ID, CREATIONTIMESTAMP, CREATEDBYUSERNAME, CREATEDBYUSERFULLNAME, CREATEDBYUSER_ID, NOTE, SYSTEMUSERNAME, SYSTEMUSER_ID, TIMESTAMP  from CONTACTFOLLOWUPNOTE  where CONTACT_ID = ? ";
    }

    private static String getSQLSelectOneRecord() {
        // Column order here must match the reads in load, which skip the first column.
        return " select CONTACTFOLLOWUPNOTE_ID, CONTACT_ID, CREATIONTIMESTAMP, CREATEDBYUSERNAME, CREATEDBYUSERFULLNAME, CREATEDBYUSER_ID, NOTE, SYSTEMUSERNAME, SYSTEMUSER_ID, TIMESTAMP  from CONTACTFOLLOWUPNOTE  where CONTACTFOLLOWUPNOTE_ID = ? ";
    }

    private static String getSQLInsert() {
        // getParams(10) matches the ten listed columns, and the ID is the first column because
        // createOrStore binds it first on create.
        return " insert into CONTACTFOLLOWUPNOTE  (CONTACTFOLLOWUPNOTE_ID, CONTACT_ID, CREATIONTIMESTAMP, CREATEDBYUSERNAME, CREATEDBYUSERFULLNAME, CREATEDBYUSER_ID, NOTE, SYSTEMUSERNAME, SYSTEMUSER_ID, TIMESTAMP )  values ( " + getParams(10) + " )";
    }

    private static String getSQLUpdate() {
        // The ID is the last parameter here because createOrStore binds it after the nine set
        // columns.
        return " update CONTACTFOLLOWUPNOTE  set CONTACT_ID = ?, CREATIONTIMESTAMP = ?, CREATEDBYUSERNAME = ?, CREATEDBYUSERFULLNAME = ?, CREATEDBYUSER_ID = ?, NOTE = ?, SYSTEMUSERNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where CONTACTFOLLOWUPNOTE_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from CONTACTFOLLOWUPNOTE   where CONTACTFOLLOWUPNOTE_ID = ? ";
    }

    @Override
    public List<ContactFollowUpNoteDTO> getContactFollowUpNotesDTO(long contactId, double raVersion) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<ContactFollowUpNoteDTO> followUpNotes = new ArrayList<>();

        try {
            // CREATEDBYUSERFULLNAME is selected twice, as columns 3 and 6, so userFullName and
            // createdByUserFullName in each DTO get the same value.
            String sqlStatement = "select CFN.CONTACTFOLLOWUPNOTE_ID, CFN.NOTE, CFN.CREATEDBYUSERFULLNAME, CFN.CREATIONTIMESTAMP, CFN.TIMESTAMP, CFN.CREATEDBYUSERFULLNAME\r\n"
                    + "  from CONTACTFOLLOWUPNOTE CFN\r\n"
                    + " where CFN.CONTACT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index, contactId);

            rs = stmt.executeQuery();

            while (rs.next()) {
                index = 1;

                ContactFollowUpNoteDTO contactFollowUpNoteDTO = new ContactFollowUpNoteDTO();
                contactFollowUpNoteDTO.setId(rs.getLong(index++));
                // The contact ID is copied from the argument rather than read, as every row
                // matches it by the where clause.
                contactFollowUpNoteDTO.setContactId(contactId);
                contactFollowUpNoteDTO.setNote(rs.getString(index++));
                contactFollowUpNoteDTO.setUserFullName(rs.getString(index++));
                // Timestamps are read as LocalDateTime and turned into a long through the
                // route-app conversion for the caller's app version.
                contactFollowUpNoteDTO.setCreationTimestamp(ABSMobileUtils.fromLocalDateTimeToLongForMobile(rs.getObject(index++, LocalDateTime.class), MobileAppCode.RA, raVersion));
                contactFollowUpNoteDTO.setTimestamp(ABSMobileUtils.fromLocalDateTimeToLongForMobile(rs.getObject(index++, LocalDateTime.class), MobileAppCode.RA, raVersion));
                contactFollowUpNoteDTO.setCreatedByUserFullName(rs.getString(index++));

                followUpNotes.add(contactFollowUpNoteDTO);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return followUpNotes;
    }

    @Override
    public void createFollowUpNoteForApprovedOrRejectedWearerTransferTransaction(long contactID, int approvalStatus) throws ServerArchipelException {
        ContactFollowUpNote contactFollowUpNote = new ContactFollowUpNote();
        contactFollowUpNote.setContact(new Contact(contactID));
        // Only status 1 produces the approval text; any other value, including 0 or a negative
        // number, produces the rejection text.
        if (approvalStatus == 1) {
            contactFollowUpNote.setNote(getResourceBundle("ContactFollowUpNotes_Res").getString("msgApprovedInRouteCheckIn"));
        } else {
            contactFollowUpNote.setNote(getResourceBundle("ContactFollowUpNotes_Res").getString("msgRejectedInRouteCheckIn"));
        }

        // Creator and system user fields come from the profile of the current session's user.
        contactFollowUpNote.setCreatedByUserID(getSession().getSysUserProfile().getID());
        contactFollowUpNote.setCreatedByUserName(getSession().getSysUserProfile().getName());
        contactFollowUpNote.setCreatedByUserFullName(getSession().getSysUserProfile().getFullName());
        contactFollowUpNote.setSystemUserName(getSession().getSysUserProfile().getName());
        // The change timestamp and the creation timestamp are set here to the same time.
        contactFollowUpNote.setTimestamp(new Timestamp(System.currentTimeMillis()));
        // Both timestamps hold one value, so the module-dependent choice in createOrStore stores
        // the same time in both columns either way.
        contactFollowUpNote.setCreationTimestamp(contactFollowUpNote.getTimestamp());

        create(contactFollowUpNote);
    }

    @Override
    public List<ContactFollowUpNoteDTO> getNewContactFollowUpNotes(List<Long> customerIDs, long routeControlID, long mobileDeviceID, double raVersion) throws ServerArchipelException {
        List<ContactFollowUpNoteDTO> contactFollowUpNotesDTOs = new ArrayList<>();

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // A null or empty list returns before any SQL is built, which also keeps
        // prepareConditionsForSqlInSplitted from being asked for zero placeholders.
        if (customerIDs == null || customerIDs.isEmpty()) {
            return new ArrayList<>();
        } else {
            try {
                // Selects notes with no row in CONTACTFOLLOWUPNOTERASYNC (the left join plus the
                // is-null test), whose contact has STATUS below the bound limit, SHOWONROUTELIST
                // equal to YES, and a CUSTOMER_LINK_ID in the given list.
                String sqlStatement = "select FN.CONTACTFOLLOWUPNOTE_ID,"
                        + "       FN.CONTACT_ID,"
                        + "       FN.NOTE,"
                        + "       FN.CREATEDBYUSERFULLNAME,"
                        + "       FN.CREATIONTIMESTAMP,"
                        + "       FN.TIMESTAMP"
                        + "  from CONTACT C, CONTACTFOLLOWUPNOTE FN "
                        + " left outer join CONTACTFOLLOWUPNOTERASYNC FNS"
                        + "    on FN.CONTACTFOLLOWUPNOTE_ID = FNS.CONTACTFOLLOWUPNOTE_ID"
                        + " where FNS.CONTACTFOLLOWUPNOTE_ID is null "
                        + "\tand C.STATUS < ?"
                        + "    and C.SHOWONROUTELIST = ?"
                        + "    and C.CONTACT_ID = FN.CONTACT_ID "
                        + "  and " + prepareConditionsForSqlInSplitted("C.CUSTOMER_LINK_ID", customerIDs.size());

                stmt = con.prepareStatement(sqlStatement);
                int index = 1;

                // The bind order is status limit, route-list flag, then the customer IDs. For
                // example, three IDs give parameters 1 = 4, 2 = "Y" and 3 to 5 = the IDs.
                stmt.setInt(index++, 4);
                stmt.setString(index++, YES);

                // The condition helper was asked for customerIDs.size() placeholders, and this
                // loop binds exactly one value per ID in list order.
                for (long customerID : customerIDs) {
                    stmt.setLong(index++, customerID);
                }

                rs = stmt.executeQuery();
                while (rs.next()) {
                    ContactFollowUpNoteDTO contactFollowUpNoteDTO = new ContactFollowUpNoteDTO();

                    index = 1;
                    // Unlike getContactFollowUpNotesDTO, the contact ID is read from the row here,
                    // because notes for many contacts come back together.
                    contactFollowUpNoteDTO.setId(rs.getLong(index++));
                    contactFollowUpNoteDTO.setContactId(rs.getLong(index++));
                    contactFollowUpNoteDTO.setNote(rs.getString(index++));
                    contactFollowUpNoteDTO.setUserFullName(rs.getString(index++));
                    contactFollowUpNoteDTO.setCreationTimestamp(ABSMobileUtils.fromLocalDateTimeToLongForMobile(rs.getObject(index++, LocalDateTime.class), MobileAppCode.RA, raVersion));
                    contactFollowUpNoteDTO.setTimestamp(ABSMobileUtils.fromLocalDateTimeToLongForMobile(rs.getObject(index, LocalDateTime.class), MobileAppCode.RA, raVersion));

                    contactFollowUpNotesDTOs.add(contactFollowUpNoteDTO);
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            } finally {
                DbUtils.close(rs, stmt);
            }
        }

        return contactFollowUpNotesDTOs;
    }

}
