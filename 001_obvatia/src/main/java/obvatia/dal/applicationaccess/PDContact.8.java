package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactDetailsForUpdate;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.billing.ContactHelper;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("unchecked")
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

    /**
     * Lists contacts of one plant that the auto-close job will close: status 5, completed longer
     * ago than the plant's CONTACTAUTOCLOSEDELAY setting in days, and either with no real
     * follow-up date or with priority 1. Errors are handed to ExceptionHandlerServer, and the rows
     * read so far are returned.
     */
    @Override
    public List<ContactDetailsForUpdate> getContactsThatWillBeMarkedAsClosed(long plantID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ContactDetailsForUpdate> contacts = new ArrayList<>();
        int index = 1;

        try {
            String sqlStatement =
                      "select C.CONTACT_ID," + "\r\n"
                    + "       C.CALLNUMBER," + "\r\n"
                    + "       CUST.CUSTOMERNUMBER," + "\r\n"
                    + "       CUST.NAME," + "\r\n"
                    + "       DEP.DEPARTMENTNUMBER," + "\r\n"
                    + "       DEP.DESCRIPTION," + "\r\n"
                    + "       C.CONTACTRESOLUTION_ID," + "\r\n"
                    + "       CRD.DESCRIPTION" + "\r\n"
                    + "  from CONTACT C" + "\r\n"
                    + "  left join BUSINESSUNIT BU" + "\r\n"
                    + "    on BU.BUSINESSUNIT_ID = C.BUSINESSUNIT_ID" + "\r\n"
                    + "  left outer join CUSTOMER_LINK CUST" + "\r\n"
                    + "    on C.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID" + "\r\n"
                    + "  left outer join DEPARTMENT_LINK DEP" + "\r\n"
                    + "    on C.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_LINK_ID" + "\r\n"
                    + "  left outer join CONTACTRESOLUTION_DESC CRD" + "\r\n"
                    + "    on CRD.CONTACTRESOLUTION_ID = C.CONTACTRESOLUTION_ID and CRD.LANGUAGE_ID = ?" + "\r\n"
                    + " where C.STATUS = ?" + "\r\n"
                    + "   and (C.FOLLOWUPDATE = ? or" + "\r\n"
                    + "       C.PRIORITY = ?)" + "\r\n"
                    + "   and C.COMPLETEDDATE < sysdate - ?" + "\r\n"
                    + "   and BU.PLANT_ID = ?" + "\r\n";

            // The binds below must follow the order of the ? markers: language, status, follow-up
            // date, priority, delay, plant.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, 5L);
            // FOLLOWUPDATE equal to the ABS max date stands for "no follow-up set", so such
            // contacts qualify whatever their priority.
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            stmt.setLong(index++, 1L);
            // The delay is subtracted from sysdate in days. For example, a setting of 7 selects
            // contacts completed more than 7 days before now.
            stmt.setInt(index++, AppServer.getInstance().getIntSettingValue(new Plant(plantID), "CONTACTAUTOCLOSEDELAY"));
            stmt.setLong(index++, plantID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                // The index is reset for each row so that column reads start again at the first
                // column.
                index = 1;

                ContactDetailsForUpdate contactDetailsForUpdate = new ContactDetailsForUpdate();
                contactDetailsForUpdate.setContactID(rs.getLong(index++));
                contactDetailsForUpdate.setCallNumber(rs.getLong(index++));
                contactDetailsForUpdate.setCustomerNumber(rs.getLong(index++));
                contactDetailsForUpdate.setCustomerName(rs.getString(index++));
                contactDetailsForUpdate.setDepartmentNumber(rs.getLong(index++));
                contactDetailsForUpdate.setDepartmentDescription(rs.getString(index++));
                // CONTACTRESOLUTION_ID comes from a left join. getLong returns 0 for SQL null, and
                // processAutoCloseContact treats 0 as "no resolution".
                contactDetailsForUpdate.setContactResolutionID(rs.getLong(index++));
                contactDetailsForUpdate.setContactResolutionDescription(rs.getString(index++));
                contacts.add(contactDetailsForUpdate);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return contacts;
    }

    /**
     * Closes one contact by setting status 6 and recording the closing user as both the closing
     * user and the last updating user.
     */
    @Override
    public void processAutoCloseContact(ContactDetailsForUpdate contact) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;

        try {

            String sqlStatement =
                      "update CONTACT C" + "\r\n"
                    + "   set C.STATUS               = ?," + "\r\n"
                    + "       C.CLOSEDBYUSER_ID      = ?," + "\r\n"
                    + "       C.SYSTEMUSER_ID        = ?," + "\r\n"
                    + "       C.CLOSEDBYUSERNAME     = ?," + "\r\n"
                    + "       C.CLOSEDATE            = sysdate," + "\r\n"
                    + (contact.getContactResolutionID() > 0 ? "       C.CONTACTRESOLUTION_ID = ?,\r\n" : "")
                    + "       C.TIMESTAMP            = sysdate" + "\r\n"
                    + " where C.CONTACT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, 6L);
            stmt.setLong(index++, contact.getSystemUserID());
            stmt.setLong(index++, contact.getSystemUserID());
            stmt.setString(index++, contact.getSystemUserName());
            if (contact.getContactResolutionID() > 0) {
                stmt.setLong(index++, contact.getContactResolutionID());
            }
            // CONTACT_ID is always the last placeholder, so its position shifts by one depending
            // on whether a resolution is bound.
            stmt.setLong(index++, contact.getContactID());

            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Returns contacts whose ORIGINALCONTACT_ID points at the given contact. Only the IDs are
     * loaded.
     */
    @Override
    public List<Contact> getLinkedContacts(long contactID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Contact> linkedContacts = new ArrayList<>();

        try {
            String sqlStatement = "select C.CONTACT_ID from CONTACT C where C.ORIGINALCONTACT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contactID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                Contact contact = new Contact(rs.getLong(1));
                linkedContacts.add(contact);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return linkedContacts;
    }

    /**
     * Counts the current user's own contacts with status 1, 3, 4 or 5, keyed by the code from
     * getContactCreatedByMeCodeByStatus. Returns null, not an empty map, when the query fails.
     */
    @Override
    public Map<Integer, Integer> getCountersForContactManagerPendingContactsCreatedByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Integer, Integer> counters = new HashMap<>();

        try {
            String sqlStatement = "select A.STATUS, count(1)" + "\r\n"
                    + "  from CONTACT A" + "\r\n"
                    + " where A.CREATEDBYUSER_ID = ?" + "\r\n"
                    + "   and A.STATUS in (?, ?, ?, ?)" + "\r\n"
                    + " group by STATUS";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, 1L);
            stmt.setLong(index++, 3L);
            stmt.setLong(index++, 4L);
            stmt.setLong(index++, 5L);

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Statuses missing from the result get no key, so callers must treat an absent key
                // as a count of zero.
                counters.put(getContactCreatedByMeCodeByStatus(rs.getInt(1)), rs.getInt(2));
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return counters;
    }

    /**
     * Same as the created-by counters, but keyed on SYSTEMUSER_ID, the last user who updated the
     * contact. The codes run from 7 to 10, so both maps can be merged without key clashes. Returns
     * null on failure.
     */
    @Override
    public Map<Integer, Integer> getCountersForContactManagerPendingContactsLastUpdatedByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Integer, Integer> counters = new HashMap<>();

        try {
            String sqlStatement =
                    "select A.STATUS, count(1)" + "\r\n"
                    + "  from CONTACT A" + "\r\n"
                    + " where (A.STATUS = ? and A.SYSTEMUSER_ID = ?)" + "\r\n"
                    + "    or (A.STATUS = ? and A.SYSTEMUSER_ID = ?)" + "\r\n"
                    + "    or (A.STATUS = ? and A.SYSTEMUSER_ID = ?)" + "\r\n"
                    + "    or (A.STATUS = ? and A.SYSTEMUSER_ID = ?)" + "\r\n"
                    + " group by STATUS\r\n";

            stmt = con.prepareStatement(sqlStatement);
            // The eight binds alternate a status and the current user's ID, one pair for each OR
            // branch.
            int index = 1;
            stmt.setLong(index++, 1L);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, 3L);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, 4L);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, 5L);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            rs = stmt.executeQuery();

            while (rs.next()) {
                counters.put(getContactLastUpdatedByMeCodeByStatus(rs.getInt(1)), rs.getInt(2));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return counters;
    }

    /**
     * Counts status-1 contacts assigned to the current user for follow-up whose follow-up day is
     * before today. The max-date "no follow-up" value is excluded.
     */
    @Override
    public int getNoOfOverdueFollowUpByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                    "select count(1)" + "\r\n"
                    + "  from CONTACT C" + "\r\n"
                    + " where C.FOLLOWUPBYUSER_ID = ?\r\n"
                    + "\t  and TRUNC(C.FOLLOWUPDATE) != ?\r\n"
                    + "   and TRUNC(C.FOLLOWUPDATE) < ?\r\n"
                    + "   and C.STATUS = ?";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            // Today is taken from the application server clock, not the database clock, and TRUNC
            // compares whole days on the database side.
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setLong(index++, 1L);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);
        } catch (Exception ex) {
            // On failure the count is reported as 0, so an error cannot be told apart from
            // "nothing overdue".
            ExceptionHandlerServer.handle(ex);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Same as getNoOfOverdueFollowUpByCurrentUser, but filtered on the creator instead of the
     * follow-up user.
     */
    @Override
    public int getNoOfOverdueFollowUpCreatedByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                    "select count(1)" + "\r\n"
                    + "  from CONTACT C" + "\r\n"
                    + " where C.CREATEDBYUSER_ID = ?\r\n"
                    + "\t  and TRUNC(C.FOLLOWUPDATE) != ?\r\n"
                    + "   and TRUNC(C.FOLLOWUPDATE) < ?\r\n"
                    + "   and C.STATUS = ?";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setLong(index++, 1L);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Maps a contact status to a counter code: 1 gives 3, 3 gives 4, 4 gives 5, and every other
     * status gives 6. The query only returns statuses 1, 3, 4 and 5, so status 5 is the one that
     * ends up as 6.
     */
    public int getContactCreatedByMeCodeByStatus(int status) {
        if (status == 1) {
            return 3;
        }
        if (status == 3) {
            return 4;
        }
        if (status == 4) {
            return 5;
        }
        return 6;
    }

    /**
     * Same mapping as getContactCreatedByMeCodeByStatus, shifted by 4: 1 gives 7, 3 gives 8, 4
     * gives 9, and anything else gives 10.
     */
    public int getContactLastUpdatedByMeCodeByStatus(int status) {
        if (status == 1) {
            return 7;
        }
        if (status == 3) {
            return 8;
        }
        if (status == 4) {
            return 9;
        }
        return 10;
    }

    /**
     * Deletes the contacts derived from the given contact. The original contact itself is not
     * touched.
     */
    @Override
    public void removeAllLinkedContacts(long contactID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "delete from CONTACT C where C.ORIGINALCONTACT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contactID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * The links are cleared before the contact is removed, so no row keeps pointing at a deleted
     * ORIGINALCONTACT_ID. The linked contacts themselves stay in the table.
     */
    @Override
    public void disconnectLinkedContactsAndDeleteContact(long contactID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "update CONTACT C\r\n"
                    + "   set C.ORIGINALCONTACT_ID = null, C.TIMESTAMP = ?, C.SYSTEMUSER_ID = ? where C.ORIGINALCONTACT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The timestamp comes from the application server clock, unlike the sysdate used in
            // the other updates.
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, contactID);
            stmt.executeUpdate();
            remove(contactID);

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Loads open contacts for the stops of one route control. When CONTACTUPDATEDURINGRCI is 1, a
     * second query part built from the route code is appended.
     */
    @Override
    public List<Contact> getContactsForRouteCheckIn(long routeControlID, String routeCode, SelectionCriteria conditions) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
        boolean showForAllRoutes = false;

        if (conditions != null) {
            SelectionCriteria.ConditionObject co = conditions.getConditionForField("showForAllRoutes");
            // The showForAllRoutes flag is taken out of the criteria here, so it only chooses a
            // bind value and is not treated as a field condition.
            showForAllRoutes = conditions.removeCondition(co);
        }

        int ssCONTACTUPDATEDURINGRCI = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(),
                "CONTACTUPDATEDURINGRCI");

        List<Contact> contacts = new ArrayList<>();
        String sqlStatement = getSqlForRouteCheckIn();
        String sqlUnion = getUnionSqlForRouteCheckIn(showForAllRoutes);
        ResultSet rs = null;

        // The follow-up date ordering is added only when there is no union. With the union, the
        // order of rows depends on the appended query part.
        if (ssCONTACTUPDATEDURINGRCI == 1) {
            sqlStatement += sqlUnion;
        } else {
            sqlStatement += " \n order by 2 asc";// sorting by follow-up date
        }

        try {
            stmt = con.prepareStatement(sqlStatement);

            // The first six binds belong to the base query: stop statuses 0 and 3, contact status
            // below 5, the max-date and status-4 exclusion, and the route control ID. The last
            // four belong to the union part.
            int idx = 1;
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 3);
            stmt.setInt(idx++, 5);
            stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
            stmt.setInt(idx++, 4);
            stmt.setLong(idx++, routeControlID);
            if (ssCONTACTUPDATEDURINGRCI == 1) {
                if (!showForAllRoutes) {
                    // Status 1 limits the union part, while 5 is passed when contacts for all
                    // routes are requested.
                    stmt.setInt(idx++, 1);
                } else {
                    stmt.setInt(idx++, 5);
                }
                stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
                stmt.setInt(idx++, 4);
                stmt.setString(idx++, routeCode);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                long id = 0;
                // A CONTACT_ID of 0 makes the whole method return an empty list, which also drops
                // any rows already collected.
                if ((id = rs.getLong(idx++)) == 0) {
                    return Collections.emptyList();
                } else {
                    loadContactsForTabFromRs(hasUNFCUSTOM, contacts, rs, idx, id);
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        /**
         * remove duplicates based on CONTACT_ID
         */
        return contacts.stream()
                .map(ContactHelper.ContactWrapper::new)
                .distinct()
                .map(ContactHelper.ContactWrapper::unwrap)
                .collect(Collectors.toList());
    }

    /**
     * Reads one row whose columns follow the select list of getSqlForRouteCheckIn, starting after
     * CONTACT_ID. The two must be changed together, including the extra ROUTESTOPCODE column that
     * exists only with UNFCUSTOM.
     */
    private void loadContactsForTabFromRs(boolean hasUNFCUSTOM, List<Contact> contacts, ResultSet rs, int idx, long id) throws SQLException {
        Contact contact = new Contact(id);
        contact.setFollowUpDate(rs.getTimestamp(idx++));
        contact.setStop(new Stop());
        contact.getStop().setStopNumber(rs.getInt(idx++));
        if (hasUNFCUSTOM) {
            contact.getStop().setRouteStopCode(rs.getString(idx++));
        }
        contact.setRouteDescription(rs.getString(idx++));
        contact.setRouteDay(rs.getString(idx++));
        contact.setCustomerLink(new CustomerLink());
        contact.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
        contact.getCustomerLink().setName(rs.getString(idx++));
        contact.setStatus(rs.getInt(idx++));
        if ((id = rs.getLong(idx++)) != 0) {
            contact.setContactCause(new ContactCause(id));
            contact.getContactCause().setDescription(rs.getString(idx++));
        } else {
            // When the cause ID is 0, its description column is skipped so that the later offsets
            // stay aligned.
            idx++;
        }
        contact.setContactCategory(new ContactCategory(rs.getLong(idx++)));
        contact.getContactCategory().setDescription(rs.getString(idx++));
        if ((id = rs.getLong(idx++)) != 0) {
            contact.setContactResolution(new ContactResolution(id));
            contact.getContactResolution().setDescription(rs.getString(idx++));
        } else {
            // The resolution description is skipped in the same way when there is no resolution.
            idx++;
        }
        contact.setPriority(rs.getInt(idx++));
        // CONTACTPERSON_ID is read before the name column, but it is only used after the name has
        // been read.
        id = rs.getLong(idx++);
        contact.setContactPersonName(rs.getString(idx++));

        if (id != 0) {
            contact.setContactPerson(new ContactPerson(id));
            // The last column is read without advancing the index. The phone is kept only when a
            // contact person ID exists, even though the SQL falls back to the customer phone.
            contact.getContactPerson().setPhone(rs.getString(idx));
        }

        contacts.add(contact);

    }

    /**
     * Base query for route check-in. The caller appends either an ORDER BY or a union, so the
     * statement must not end with its own ORDER BY.
     */
    private String getSqlForRouteCheckIn() {
        boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);

        // "select unique" removes repeated rows that come from the comma joins. Duplicate
        // CONTACT_IDs coming from the union are removed afterwards by the caller.
        return "select unique C.CONTACT_ID,"
                + "\r\n       C.FOLLOWUPDATE,"
                + "\r\n" + "       S.STOPNUMBER,\r\n"
                + (hasUNFCUSTOM
                ? "       GETROUTESTOPCODE((select RS.ROUTESTOP_ID\r\n"
                + "                          from ROUTESTOP RS\r\n"
                + "                         inner join STOP ST\r\n"
                + "                            on ST.ROUTESTOP_ID = RS.ROUTESTOP_ID\r\n"
                + "                         inner join CUSTOMER C\r\n"
                + "                            on C.CUSTOMER_ID = RS.CUSTOMER_ID\r\n"
                + "                         where ST.STOP_ID = S.STOP_ID)) as ROUTESTOPCODE,\r\n"
                : "")
                + "       R.DESCRIPTION,"
                + "\r\n       DD.DESCRIPTION,"
                + "\r\n       CUST.CUSTOMERNUMBER,"
                + "\r\n       CUST.NAME,"
                + "\r\n       C.STATUS," + "\r\n"
                + "\t\t\t\tCCD.CONTACTCAUSE_ID,"
                + "\r\n       CCD.DESCRIPTION as DESCRIPTION,"
                + "\r\n       CATEGDESC.CONTACTCATEGORY_ID,"
                + "\r\n       CATEGDESC.DESCRIPTION as CATEGORY,"
                + "\r\n       CRD.CONTACTRESOLUTION_ID,"
                + "\r\n       CRD.DESCRIPTION as RESOLUTION,"
                + "\r\n       C.PRIORITY,"
                + "\r\n       C.CONTACTPERSON_ID,"
                + "\r\n       C.CONTACTPERSONNAME,"
                + "\r\n       COALESCE((select CP.PHONE"// contact person phone
                + "\r\n                  from CONTACTPERSON CP"
                + "\r\n                 where CP.CONTACTPERSON_ID = C.CONTACTPERSON_ID),"
                + "\r\n                (select CUST.PHONENO"// customer phone
                + "\r\n                   from CUSTOMER CUST"
                + "\r\n                  where CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID)) as PHONENO"
                + "\r\n  from ROUTECONTROL         RC,"
                + "\r\n       STOP                 S,"
                + "\r\n       ROUTE                R,"
                + "\r\n       DAY_DESC             DD,"
                + "\r\n       PLANT                P,"
                + "\r\n       CUSTOMER             CUST,"
                + "\r\n       ROUTESTOP            RS,"
                + "\r\n       CONTACTCATEGORY      CATEG,"
                + "\r\n       CONTACTCATEGORY_DESC CATEGDESC,"
                + "\r\n       CONTACT              C"
                + "\r\n  left outer join CONTACTCAUSE_DESC CCD"
                + "\r\n    on CCD.CONTACTCAUSE_ID = C.CONTACTCAUSE_ID"
                + "\r\n  left outer join CONTACTRESOLUTION_DESC CRD"
                + "\r\n    on CRD.CONTACTRESOLUTION_ID = C.CONTACTRESOLUTION_ID"
                + "\r\n where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
                + "\r\n \tand S.ROUTESTOP_ID = RS.ROUTESTOP_ID"
                + "\r\n   and RS.ROUTE_ID = R.ROUTE_ID"
                + "   and C.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID" + "\r\n"
                + "   and (S.STATUS = ? or S.STATUS = ?)" + "\r\n"
                + "   and C.STATUS < ?" + "\r\n"
                + "   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID" + "\r\n"
                + "   and DD.DAY_ID = R.DRIVINGDAY_ID" + "\r\n"
                + "   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID" + "\r\n"
                + "   and CUST.LANGUAGE_ID = COALESCE(CCD.LANGUAGE_ID, P.LANGUAGE_ID)" + "\r\n"
                + "   and CUST.LANGUAGE_ID = COALESCE(CRD.LANGUAGE_ID, P.LANGUAGE_ID)" + "\r\n"
                + "   and CUST.LANGUAGE_ID = COALESCE(CATEGDESC.LANGUAGE_ID, P.LANGUAGE_ID)"
                + "\r\n   and CATEGDESC.CONTACTCATEGORY_ID = C.CONTACTCATEGORY_ID"
                + "\r\n   and not (C.FOLLOWUPDATE = ? and c.status = ?)"
                + "\r\n   and P.PLANT_ID = R.PLANT_ID" + "\r\n"
                + "   and RC.ROUTECONTROL_ID = ?";
    }

}
