package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.ContactTeleservices;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Class description :
 * Delegate for Contact object
 *
 */
@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

    @Override
    public void loadDetails(Contact po) throws ServerArchipelException {
        Contact contact = po;

        if (contact.getContactCause() != null) {
            genericLoad(contact.getContactCause());
        }
        if (contact.getContactResolution() != null) {
            genericLoad(contact.getContactResolution());
        }
        // A customer link is loaded only for a positive ID. The name and number are copied into
        // the link from a separately loaded Customer.
        if (contact.getCustomerLink() != null && contact.getCustomerLink().getID() > 0) {
            Customer cust = new Customer(contact.getCustomerLink().getID());
            genericLoadInfo(cust);
            contact.getCustomerLink().setName(cust.getName());
            contact.getCustomerLink().setCustomerNumber(cust.getNumber());
        }
        loadRouteInfo(contact);
        // The category and the creator are loaded without a null check, so a contact must always
        // have both. The other users are optional.
        genericLoadInfo(contact.getContactCategory());
        genericLoadInfo(contact.getCreatedByUser());
        if (contact.getFollowUpByUser() != null) {
            genericLoadInfo(contact.getFollowUpByUser());
        }
        if (contact.getCompletedByUser() != null) {
            genericLoadInfo(contact.getCompletedByUser());
        }
        if (contact.getReviewedByUser() != null) {
            genericLoadInfo(contact.getReviewedByUser());
        }
        if (contact.getClosedByUser() != null) {
            genericLoadInfo(contact.getClosedByUser());
        }
        // Follow-up notes are loaded by the contact ID and replace any list already on the
        // contact.
        contact.setFollowUpNotesList(genericLoadAll(contact.getID(), ContactFollowUpNote.class));
        // Teleservices data exists only when the module is present, and it is keyed by the contact
        // ID.
        if (AppServer.getInstance().hasModule(ABSModules.TELESERVICES)) {
            contact.setContactTeleservices(new ContactTeleservices(contact.getID()));
            genericLoadInfo(contact.getContactTeleservices());
        }
    }

    private void loadRouteInfo(Contact contact) throws ServerArchipelException {

        // Only a contact with a stop has route data; otherwise nothing is read.
        if ((contact == null) || (contact.getStop() == null)) {
            return;
        }
        PreparedStatement stmtForRoute = null;
        ResultSet rsForRoute = null;

        try {

            Connection con = Transaction.getConnection();
            String sql = "select r.route_id, r.routenumber, r.description, DAY_DESC.Description, d.district_id, d.code, d.description, \n" +
                    "      e.employee_id, e.employeenumber, e.name , rm.employee_id, rm.employeenumber, rm.name\n" +
                    "  from stop s,\n" +
                    "       route r left outer join employee e on r.driver_id = e.employee_id \n" +
                    "       left outer join employee rm on rm.employee_id = r.routemanager_id,\n" +
                    "       routecontrol rc, district d, DAY_DESC, DAY\n" +
                    "   where s.routecontrol_id = rc.routecontrol_id and rc.route_id = r.route_id\n" +
                    "      and s.stop_id = ? \n" +
                    "        and r.district_id = d.district_id and r.drivingday_id = DAY.DAY_ID AND DAY.DAY_ID = DAY_DESC.DAY_ID\n" +
                    "        and DAY_DESC.language_id = ? ";

            stmtForRoute = con.prepareStatement(sql);
            stmtForRoute.setLong(1, contact.getStop().getID());
            // Day descriptions are filtered to the session language, so the stop gets exactly one
            // day description, in that language.
            stmtForRoute.setLong(2, getSession().getCurrentLanguage().getID());

            rsForRoute = stmtForRoute.executeQuery();

            // Each row replaces the whole RouteControl, so if the query returns more than one row,
            // the last row wins. If no row matches, for example when no day description exists in
            // the session language, the stop's route control stays as it was.
            while (rsForRoute.next()) {
                contact.getStop().setRouteControl(new RouteControl());
                contact.getStop().getRouteControl().setRoute(new Route(rsForRoute.getLong(1)));
                contact.getStop().getRouteControl().getRoute().setRouteNumber(rsForRoute.getInt(2));
                contact.getStop().getRouteControl().getRoute().setDescription(rsForRoute.getString(3));
                contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day());
                // The description is attached under the session language, to match the language
                // filter of the query.
                contact.getStop().getRouteControl().getRoute().getDrivingDay().
                        addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rsForRoute.getString(4)));
                contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(rsForRoute.getLong(5)));
                contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rsForRoute.getString(6));
                contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rsForRoute.getString(7));
                contact.getStop().getRouteControl().getRoute().setDriver(new Employee(rsForRoute.getLong(8)));
                contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rsForRoute.getLong(9));
                contact.getStop().getRouteControl().getRoute().getDriver().setName(rsForRoute.getString(10));
                // The route manager comes from an outer join, so a route without one gives SQL
                // NULL. getLong returns 0 for NULL, so wasNull is what tells a missing manager
                // apart from a real ID. In that case no manager object is set. The driver is not
                // checked this way, so a route without a driver gets an Employee with ID 0.
                long routemanager_id = rsForRoute.getLong(11);
                if (!rsForRoute.wasNull()) {
                    contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(routemanager_id));
                    contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rsForRoute.getLong(12));
                    contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rsForRoute.getString(13));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmtForRoute != null) {
                    stmtForRoute.close();
                }
                if (rsForRoute != null) {
                    rsForRoute.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Binds every column of the CONTACT insert or update in one fixed order, so the SQL behind ps
     * must list its columns in exactly this order. On create the new ID is taken from the CONTACT
     * sequence, bound as the first parameter and also written back into po. On store the ID is
     * bound last, for the WHERE clause. The return value is the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement ps, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        Contact contact = (Contact) po;
        int i = 1;

        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "CONTACT");
            ps.setLong(i++, id);
            po.setID(id);
        }
        // Customer, business unit, category and creator are bound without null checks, so all four
        // are required on every write.
        ps.setLong(i++, contact.getCustomerLink().getID());

        if (contact.getDepartmentLink() == null) {
            ps.setNull(i++, Types.NUMERIC);
        } else {
            ps.setLong(i++, contact.getDepartmentLink().getID());
        }

        ps.setLong(i++, contact.getBusinessUnit().getID());
        ps.setLong(i++, contact.getContactCategory().getID());
        ps.setLong(i++, contact.getCallNumber());
        // a teleservices contact in status 6 is stored in status 3 with a close request
        if (contact.isTeleservicesContact() && contact.getStatus() == 6) {
            contact.setRequestedStatusClosed(true);
            contact.setStatus(3);
        }
        ps.setInt(i++, contact.getStatus());
        ps.setInt(i++, contact.getPriority());
        ps.setLong(i++, contact.getCreatedByUser().getID());
        ps.setString(i++, contact.getCreatedByUser().getName());
        ps.setTimestamp(i++,
                contact.getNewDate() != null ? contact.getNewDate() : ABSDateUtils.getABSMaxTimestamp());
        if (contact.getInProgressByUser() != null) {
            ps.setLong(i++, contact.getInProgressByUser().getID());
            ps.setString(i++, contact.getInProgressByUser().getName());
        } else {
            ps.setNull(i++, Types.NUMERIC);
            ps.setNull(i++, Types.VARCHAR);
        }
        ps.setTimestamp(i++,
                contact.getInProgressDate() != null ? contact.getInProgressDate() : ABSDateUtils.getABSMaxTimestamp());
        if (contact.getCompletedByUser() != null) {
            ps.setLong(i++, contact.getCompletedByUser().getID());
            ps.setString(i++, contact.getCompletedByUser().getName());
        } else {
            ps.setNull(i++, Types.NUMERIC);
            ps.setNull(i++, Types.VARCHAR);
        }
        ps.setTimestamp(i++,
                contact.getCompletedDate() != null ? contact.getCompletedDate() : ABSDateUtils.getABSMaxTimestamp());
        if (contact.getReviewedByUser() != null) {
            ps.setLong(i++, contact.getReviewedByUser().getID());
            ps.setString(i++, contact.getReviewedByUser().getName());
        } else {
            ps.setNull(i++, Types.NUMERIC);
            ps.setNull(i++, Types.VARCHAR);
        }

        ps.setTimestamp(i++,
                contact.getReviewedDate() != null ? contact.getReviewedDate() : ABSDateUtils.getABSMaxTimestamp());

        if (contact.getClosedByUser() != null) {
            ps.setLong(i++, contact.getClosedByUser().getID());
            ps.setString(i++, contact.getClosedByUser().getName());
        } else {
            ps.setNull(i++, Types.NUMERIC);
            ps.setNull(i++, Types.VARCHAR);
        }

        ps.setTimestamp(i++,
                contact.getCloseDate() != null ? contact.getCloseDate() : ABSDateUtils.getABSMaxTimestamp());
        if (contact.getFollowUpByUser() != null) {
            ps.setLong(i++, contact.getFollowUpByUser().getID());
            ps.setString(i++, contact.getFollowUpByUser().getName());
        } else {
            ps.setNull(i++, Types.NUMERIC);
            ps.setNull(i++, Types.VARCHAR);
        }
        ps.setTimestamp(i++,
                contact.getFollowUpDate() != null ? contact.getFollowUpDate() : ABSDateUtils.getABSMaxTimestamp());

        // Boolean flags are stored as the strings "Y" and "N".
        ps.setString(i++, (contact.isFollowUpByRoute() ? "Y" : "N"));
        ps.setInt(i++, contact.getBlockDepartureOnStop());
        ps.setInt(i++, contact.getCheckBeforeRouteStart());
        // A contact person counts as linked only when its ID is 0 or more. Otherwise the person
        // column is NULL. The free-text name is kept only when the teleservices module is
        // licensed, and is NULL without it.
        if (contact.getContactPerson() != null && contact.getContactPerson().getID() > -1) {
            ps.setLong(i++, contact.getContactPerson().getID());
            ps.setString(i++, contact.getContactPerson().getName());
        } else {
            ps.setNull(i++, Types.NUMERIC);
            if (AppServer.getInstance().hasModule(ABSModules.TELESERVICES)) {
                ps.setString(i++, contact.getContactPersonName());
            } else {
                ps.setNull(i++, Types.VARCHAR);
            }
        }
        ps.setString(i++, contact.getContactNotes());

        // The follow-up notes string is rebuilt from the notes list on every write, so any value
        // set directly through setFollowUpNotes is overwritten here.
        contact.setFollowUpNotes(contact.generateNewFollowUpNotesString());

        if (contact.getFollowUpNotes() != null) {
            ps.setString(i++, contact.getFollowUpNotes());
        } else {
            ps.setNull(i++, Types.VARCHAR);
        }
        if (contact.getAttachment() != null) {
            ps.setString(i++, contact.getAttachment());
        } else {
            ps.setNull(i++, Types.VARCHAR);
        }
        ps.setString(i++, (contact.isShowOnRouteAssistant() ? "Y" : "N"));

        if (contact.getStop() == null) {
            ps.setNull(i++, Types.NUMERIC);
        } else {
            ps.setLong(i++, contact.getStop().getID());
        }
        if (contact.getContactCause() == null) {
            ps.setNull(i++, Types.NUMERIC);
        } else {
            ps.setLong(i++, contact.getContactCause().getID());
        }

        if (contact.getContactResolution() == null) {
            ps.setNull(i++, Types.NUMERIC);
        } else {
            ps.setLong(i++, contact.getContactResolution().getID());
        }
        if (contact.getOriginalContact() == null) {
            ps.setNull(i++, Types.NUMERIC);
        } else {
            ps.setLong(i++, contact.getOriginalContact().getID());
        }
        if (contact.getTitle() != null) {
            ps.setString(i++, contact.getTitle());
        } else {
            ps.setNull(i++, Types.VARCHAR);
        }
        if (contact.getContactPhone() != null) {
            ps.setString(i++, contact.getContactPhone());
        } else {
            ps.setNull(i++, Types.VARCHAR);
        }

        if (contact.getContactEmail() != null) {
            ps.setString(i++, contact.getContactEmail());
        } else {
            ps.setNull(i++, Types.VARCHAR);
        }
        // Every write stamps the acting system user and the current application-server time.
        ps.setLong(i++, sysUserID);

        java.sql.Timestamp tsys = new java.sql.Timestamp(System.currentTimeMillis());
        ps.setTimestamp(i++, tsys);
        if (!createOperation) {
            // On store this is the last placeholder, with no increment after it. On create nothing
            // is bound here.
            ps.setLong(i, contact.getID());
        }
        int rows = ps.executeUpdate();
        // An update that matches no row is turned into a NO_DATA_FOUND SQLException, so storing a
        // deleted or unknown contact fails instead of passing silently. A create is not checked
        // here.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement ps, Contact po, long sysUserID) throws Exception {
        return createOrStore(ps, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement ps, Contact po, long sysUserID) throws Exception {
        createOrStore(ps, po, sysUserID, false);
    }

    /**
     * Maps a sortable or filterable property name to an SQL column or expression. Any unknown name
     * throws IllegalArgumentException, so a new property must be added here before it is used.
     * Names prefixed with CUSTOMER_LINK, DEPARTMENT_LINK, ROUTE, E, RM and the like rely on those
     * aliases existing in the query that uses the result.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("newDate")) {
            return "CONTACT.NEWDATE";
        } else if (property.equals("callNumber")) {
            return "CONTACT.CALLNUMBER";
        } else if (property.equals("status")) {
            return "CONTACT.STATUS";
        } else if (property.equals("customerLink")) {
            return "CONTACT.CUSTOMER_LINK_ID";
        } else if (property.equals("customerNumber")) {
            return "CUSTOMER_LINK.CUSTOMERNUMBER";
        } else if (property.equals("name")) {
            return "CUSTOMER_LINK.NAME";
        } else if (property.equals("contactPersonName")) {
            // Some properties map to a computed column, looked up by its position in the select
            // list, so those indexes have to follow any change to that list.
            return getDBColumnNameByIndex(5);
        } else if (property.equals("createdByUserName")) {
            return "CONTACT.CREATEDBYUSERNAME";
        } else if (property.equals("code")) {
            return "CONTACTCATEGORY.CODE";
        } else if (property.equals("category_description")) {
            // The language ID is a numeric value from the session, concatenated into a correlated
            // subselect that yields the category description in the current language.
            return " (select DESCRIPTION" +
                    "           from CONTACTCATEGORY_DESC" +
                    "          where CONTACTCATEGORY_DESC.CONTACTCATEGORY_ID" +
                    " =                CONTACTCATEGORY.CONTACTCATEGORY_ID" +
                    "            and LANGUAGE_ID" +
                    " = " + getSession().getCurrentLanguage().getID() + ") ";
        } else if (property.equals("followUpdate")) {
            return "CONTACT.FOLLOWUPDATE";
        } else if (property.equals("inprogressDate")) {
            return "CONTACT.INPROGRESSDATE";
        } else if (property.equals("closeDate")) {
            return "CONTACT.CLOSEDATE";
        } else if (property.equals("followUpByUserName")) {
            return "CONTACT.FOLLOWUPBYUSERNAME";
        } else if (property.equals("departmentNumber")) {
            return "DEPARTMENT_LINK.DEPARTMENTNUMBER";
        } else if (property.equals("description")) {
            return "DEPARTMENT_LINK.DESCRIPTION";
        } else if (property.equals("bu_code")) {
            return "BUSINESSUNIT.CODE";
        } else if (property.equals("showonroutelist")) {
            return "CONTACT.SHOWONROUTELIST";
        } else if (property.equals("followUpByUser")) {
            return "CONTACT.FOLLOWUPBYUSER_ID";
        } else if (property.equals("createdByUser")) {
            return "CONTACT.CREATEDBYUSER_ID";
        } else if (property.equals("closedByUser")) {
            return "CONTACT.CLOSEDBYUSER_ID";
        } else if (property.equals("inProgressByUser")) {
            return "CONTACT.INPROGRESSBYUSER_ID";
        } else if (property.equals("priority")) {
            return "CONTACT.PRIORITY";
        } else if ("USERID_OR_CONDITION".equals(property)) {
            return "USER_OR_CONDITION";
        } else if (property.equals("routenumber")) {
            return "ROUTE.ROUTENUMBER";
        } else if (property.equals("routeDescription")) {
            return "ROUTE.DESCRIPTION";
        } else if (property.equals("drivingDay")) {
            return "DAY.DAYNUMBER";
        } else if (property.equals("districtCode")) {
            return "DISTRICT.CODE";
        } else if (property.equals("districtDescription")) {
            return "DISTRICT.DESCRIPTION";
        } else if (property.equals("driverNumber")) {
            return "E.EMPLOYEENUMBER";
        } else if (property.equals("driverName")) {
            return "E.NAME";
        } else if (property.equals("routemanagerNumber")) {
            return "RM.EMPLOYEENUMBER";
        } else if (property.equals("routemanagerName")) {
            return "RM.NAME";
        } else if (property.equals("createdByFullName")) {
            return getDBColumnNameByIndex(33);
        } else if (property.equals("followedUpByFullName")) {
            return getDBColumnNameByIndex(34);
        } else if (property.equals("causecode")) {
            return "CONTACTCAUSE.CODE";
        } else if (property.equals("contact_cause_description")) {
            return getCFsDescriptionSubSelect(
                    "CONTACTCAUSE.CONTACTCAUSE_ID",
                    "CONTACTCAUSE",
                    String.valueOf(getSession().getCurrentLanguage().getID()));
        } else if (property.equals("resolutioncode")) {
            return "CONTACTRESOLUTION.CODE";
        } else if (property.equals("contact_resolution_description")) {
            return getCFsDescriptionSubSelect(
                    "CONTACTRESOLUTION.CONTACTRESOLUTION_ID",
                    "CONTACTRESOLUTION",
                    String.valueOf(getSession().getCurrentLanguage().getID()));
        } else if (property.equals("reviewedByUserName")) {
            return "CONTACT.REVIEWEDBYUSERNAME";
        } else if (property.equals("reviewedDate")) {
            return "CONTACT.REVIEWDATE";
        } else if (property.equals("reviewedByFullName")) {
            return getDBColumnNameByIndex(37);
        } else if (property.equals("completedByUserName")) {
            return "CONTACT.COMPLETEDBYUSERNAME";
        } else if (property.equals("completedDate")) {
            return "CONTACT.COMPLETEDDATE";
        } else if (property.equals("completedByFullName")) {
            return getDBColumnNameByIndex(40);
        } else if (property.equals("inProgressByUserName")) {
            return "CONTACT.INPROGRESSBYUSERNAME";
        } else if (property.equals("inProgressByFullName")) {
            return getDBColumnNameByIndex(42);
        } else if (property.equals("closedByUserName")) {
            return "CONTACT.CLOSEDBYUSERNAME";
        } else if (property.equals("closedByFullName")) {
            return getDBColumnNameByIndex(44);
        } else if (property.equals("blockDepartureOnStop")) {
            return getDBColumnNameByIndex(45);
        } else if (property.equals("checkBeforeRouteStart")) {
            return getDBColumnNameByIndex(46);
        } else if (property.equals("followUpByRoute")) {
            return getDBColumnNameByIndex(47);
        } 
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Counts the contacts created by the given user, per status. When the query succeeds, the list
     * has three entries in a fixed order: status 1, status 2, status 3.
     */
    @Override
    public ArrayList<Integer> getCountersPendingContacts(long systemUserID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Integer> counters = new ArrayList<Integer>();

        try {
            String sqlStatement =
                    "select X.STATUS, X.COUNTER\r\n" +
                            "  from (select A.STATUS, count(A.CONTACT_ID) COUNTER \r\n" +
                            "          from CONTACT A \r\n" +
                            "         where (A.STATUS = 1 and A.CREATEDBYUSER_ID = ?) \r\n" +
                            "         group by STATUS \r\n" +
                            "        union all \r\n" +
                            "        select A.STATUS, count(A.CONTACT_ID) COUNTER \r\n" +
                            "          from CONTACT A \r\n" +
                            "         where (A.STATUS = 3 and A.CREATEDBYUSER_ID = ?) \r\n" +
                            "         group by STATUS) X";

            stmt = con.prepareStatement(sqlStatement);
            // Both halves of the union filter on the same user, so the same ID is bound twice.
            stmt.setLong(1, systemUserID);
            stmt.setLong(2, systemUserID);
            rs = stmt.executeQuery();
            // A status with no contacts has no row in the grouped result, so each counter starts
            // at 0 and stays 0 unless a row for its status arrives.
            int qty1 = 0, qty2 = 0, qty3 = 0;
            while (rs.next()) {
                int status = rs.getInt(1);
                if (status == 1) {
                    qty1 = rs.getInt(2);
                }
                if (status == 2) {
                    qty2 = rs.getInt(2);
                }
                if (status == 3) {
                    qty3 = rs.getInt(2);
                }
            }

            counters.add(qty1);
            counters.add(qty2);
            counters.add(qty3);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return counters;
    }
}
