package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.LinkContactExtraCustomers;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Optional;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for contacts: reads optional result columns into contacts, builds
 * dynamic SQL, updates contacts when stops are cancelled, and runs post-store and
 * post-create actions such as linked-contact creation and sync requests.
 */
@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

    private IPDCustomer pdCustomer;
    private IPDTeleservicesExport pdTeleservicesExport;
    private IPDContactRASync pdContactRASync;
    private IPDRouteAssistantSyncRequest pdRouteAssistantSyncRequest;
    private ContractService contractService;

    /**
     * Reads the optional result columns in a fixed order; columns[i] says whether column i was
     * selected, and idx advances once per selected column, so the flag order here must match the
     * column order in the generated SELECT or every later value lands in the wrong field.
     */
    private void readVariableColumns(final ResultSet rs, final boolean[] columns, int idx, final Contact contact) throws SQLException {

        if (columns[0])
            contact.setNewDate(rs.getTimestamp(idx++));

        if (columns[1])
            contact.setCallNumber(rs.getLong(idx++));

        if (columns[2])
            contact.setStatus(rs.getInt(idx++));

        if (columns[3]) {
            contact.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
        }

        if (columns[4])
            contact.getCustomerLink().setName(rs.getString(idx++));

        // A contact person is created only when the Teleservices module is active; otherwise, with
        // no person loaded, only the plain contact person name is kept.
        if (columns[5]) {
            contact.setContactPersonName(rs.getString(idx++));
            if (contact.getContactPerson() != null) {
                contact.getContactPerson().setName(contact.getContactPersonName());
            } else if (AppServer.getInstance().hasModule(ABSModules.TELESERVICES)) {
                contact.setContactPerson(new ContactPerson());
                contact.getContactPerson().setName(contact.getContactPersonName());
            }
        }

        if (columns[6])
            contact.setCreatedByUserName(rs.getString(idx++));

        if (columns[7])
            contact.getContactCategory().setCode(rs.getString(idx++));

        if (columns[8]) {
            final DescriptionObject descObj = new DescriptionObject();
            descObj.setLanguage(this.getSession().getCurrentLanguage());
            descObj.setDescription(rs.getString(idx++));
            contact.getContactCategory().addDescription(descObj);
        }

        if (columns[9])
            contact.setFollowUpDate(rs.getTimestamp(idx++));

        if (columns[10])
            contact.setInProgressDate(rs.getTimestamp(idx++));

        if (columns[11])
            contact.setCloseDate(rs.getTimestamp(idx++));

        if (columns[12]) 
            contact.setFollowUpByUserName(rs.getString(idx++));

        // When the contact has no department link the column is still present in the row, so idx
        // is advanced without reading to keep the following columns aligned.
        if (columns[13]) {
            if (contact.getDepartmentLink() != null) {
                contact.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
            } else {
                idx++;
            }
        }

        if (columns[14]) {
            if (contact.getDepartmentLink() != null) {
                contact.getDepartmentLink().setDescription(rs.getString(idx++));
            } else {
                idx++;
            }
        }

        if (columns[15]) {
            contact.getBusinessUnit().setCode(rs.getString(idx++));
        }

        if (columns[16]) {
            contact.setSystemUserID(rs.getLong(idx++));
        }

        if (columns[17]) {
            contact.setTimestamp(rs.getTimestamp(idx++));
        }

        if (columns[18]) {
            contact.setShowOnRouteAssistant("Y".equalsIgnoreCase(rs.getString(idx++)));
        }

        if (columns[19]) {
            contact.setPriority(rs.getInt(idx++));
        }       

        // The route columns are only meaningful when a stop is attached; without one each selected
        // column is skipped by incrementing idx so the remaining reads stay in step.
        if (columns[20]) {
            if (contact.getStop() != null) {
                // This chain assumes readVariableExtraColumns already set a route control and
                // route on the stop; with the extra columns 5 and 6 not selected,
                // getRouteControl() or getRoute() may be null here.
                contact.getStop().getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
            } else { 
                idx++; 
            } 
        }       

        if (columns[21]) {
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().setDescription(rs.getString(idx++));
            } else { 
                idx++; 
            } 
        }       

        if (columns[22]) {
            if (contact.getStop() != null) {
                final DescriptionObject descObj = new DescriptionObject();
                descObj.setLanguage(this.getSession().getCurrentLanguage());
                descObj.setDescription(rs.getString(idx++));
                contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription(descObj);
            } else { 
                idx++; 
            } 
        }       

        if (columns[23]) {
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rs.getString(idx++));
            } else { 
                idx++; 
            } 
        }       

        if (columns[24]) {
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
            } else { 
                idx++; 
            } 
        }       

        if (columns[25]) {
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rs.getLong(idx++));
            } else { 
                idx++; 
            } 
        }       

        if (columns[26]) {
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().getDriver().setName(rs.getString(idx++));
            } else { 
                idx++; 
            } 
        }       

        if (columns[27]) {
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rs.getLong(idx++));
            } else { 
                idx++; 
            } 
        }       

        if (columns[28]) {
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rs.getString(idx++));
            } else { 
                idx++; 
            } 
        }       

        // Cause and resolution are always replaced with fresh -1 placeholders before their columns
        // are read, so any values set earlier on this contact are discarded even when columns 29
        // to 32 are not selected.
        contact.setContactCause(new ContactCause(-1));
        contact.setContactResolution(new ContactResolution(-1));

        if (columns[29])
            contact.getContactCause().setCode(rs.getString(idx++));

        if (columns[30]) {
            final DescriptionObject descObj = new DescriptionObject();
            descObj.setLanguage(this.getSession().getCurrentLanguage());
            descObj.setDescription(rs.getString(idx++));
            contact.getContactCause().addDescription(descObj);
        }

        if (columns[31])
            contact.getContactResolution().setCode(rs.getString(idx++));

        if (columns[32]) {
            final DescriptionObject descObj = new DescriptionObject();
            descObj.setLanguage(this.getSession().getCurrentLanguage());
            descObj.setDescription(rs.getString(idx++));
            contact.getContactResolution().addDescription(descObj);
        }

        if (columns[33]) {
            contact.getCreatedByUser().setFullName(rs.getString(idx++));
        }

        if (columns[34]) {
            // The value is read before the null check so idx advances whether or not a follow-up
            // user exists; reading it inside the check would shift every later column.
            final String name = rs.getString(idx++);
            if (contact.getFollowUpByUser() != null) {
                contact.getFollowUpByUser().setFullName(name);
            }
        }        
        if (columns[35]) {            
            contact.setReviewedByUserName(rs.getString(idx++));
        }

        if (columns[36]) {            
            contact.setReviewedDate(rs.getTimestamp(idx++));
        }

        if (columns[37]) {
            final String name = rs.getString(idx++);
            if (contact.getReviewedByUser() != null) {
                contact.getReviewedByUser().setFullName(name);
            }
        }        

        if (columns[38]) {            
            contact.setCompletedByUserName(rs.getString(idx++));
        }

        if (columns[39]) {            
            contact.setCompletedDate(rs.getTimestamp(idx++));
        }

        if (columns[40]) {
            final String name = rs.getString(idx++);
            if (contact.getCompletedByUser() != null) {
                contact.getCompletedByUser().setFullName(name);
            }
        }        

        if (columns[41]) {            
            contact.setInProgressByUserName(rs.getString(idx++));
        }

        if (columns[42]) {
            final String name = rs.getString(idx++);
            if (contact.getInProgressByUser() != null) {
                contact.getInProgressByUser().setFullName(name);
            }
        }        

        if (columns[43]) {            
            contact.setClosedByUserName(rs.getString(idx++));
        }

        if (columns[44]) {
            final String name = rs.getString(idx++);
            if (contact.getClosedByUser() != null) {
                contact.getClosedByUser().setFullName(name);
            }
        }        

        if (columns[45]) {
            contact.setBlockDepartureOnStop(rs.getInt(idx++));
        }
        if (columns[46]) {
            contact.setCheckBeforeRouteStart(rs.getInt(idx++));
        }
        if (columns[47]) {
            contact.setFollowUpByRoute("Y".equals(rs.getString(idx++)));
          
        }     
        
        
        if (columns[48]) {
            contact.setRouteStopCode(rs.getString(idx++));
        } 
    }

    /**
     * Reads the id columns that create the linked objects, and must run before
     * readVariableColumns, which writes codes and names into those objects; returns the index of
     * the next unread column.
     */
    private int readVariableExtraColumns(final ResultSet rs, final boolean[] extraColumns, int idx, final Contact contact)
            throws SQLException {

        if (extraColumns[0]) {
            contact.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
        }

        if (extraColumns[1])
            contact.setContactCategory(new ContactCategory(rs.getLong(idx++)));

        // wasNull is checked right after getLong because getLong returns 0 for SQL NULL; a NULL id
        // clears the department link instead of linking to id 0.
        if (extraColumns[2]) {
            final long id = rs.getLong(idx++);
            if (!rs.wasNull()) {
                contact.setDepartmentLink(new DepartmentLink(id));
            } else {
                contact.setDepartmentLink(null);
            }
        }

        if (extraColumns[3])
            contact.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));

        if (extraColumns[4]) {
            final long id = rs.getLong(idx++);
            if (rs.wasNull()) {
                contact.setStop(null);
            } else {
                contact.setStop(new Stop(id));
            }
        }

        // Route control, route, day, plant, driver and manager ids are always consumed to keep idx
        // aligned, but are only attached when the row had a stop.
        if (extraColumns[5]) {
            final long id = rs.getLong(idx++);
            if (contact.getStop() != null) {
                contact.getStop().setRouteControl(new RouteControl(id));
            }
        }

        if (extraColumns[6]) {
            final long id = rs.getLong(idx++);
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().setRoute(new Route(id));
            }
        }

        if (extraColumns[7]) {
            final long id = rs.getLong(idx++);
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day(id));
            }
        }

        if (extraColumns[8]) {
            final long id = rs.getLong(idx++);
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(id));
            }
        }

        if (extraColumns[9]) {
            final long id = rs.getLong(idx++);
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().setDriver(new Employee(id));
            }
        }

        if (extraColumns[10]) {
            final long id = rs.getLong(idx++);
            if (contact.getStop() != null) {
                contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(id));
            }
        }
        
        if (extraColumns[11]) {
            final long id = rs.getLong(idx++);
            if (rs.wasNull()) {
                contact.setContactPerson(null);
            } else {
                contact.setContactPerson(new ContactPerson(id));
            }
        }
        
        // Active flag and e-mail apply to the contact person just set by extra column 11; when
        // that column held NULL they are read and dropped.
        if (extraColumns[12]) {
            final String active = rs.getString(idx++);
            if (contact.getContactPerson() != null) {
                contact.getContactPerson().setActive("Y".equalsIgnoreCase(active));
            }
        }        
        
        if (extraColumns[13]) {
            final String contactPersonEmail = rs.getString(idx++);
            if (contact.getContactPerson() != null) {
                contact.getContactPerson().setEMail(contactPersonEmail);
            }
        }         
        
        if (extraColumns[14]) {
            contact.setCreatedByUser(new SysUserProfile(rs.getLong(idx++)));
        }

        if (extraColumns[15]) {
            final long iduser = rs.getLong(idx++);
            if (rs.wasNull()) {
                contact.setFollowUpByUser(null);
            } else {
                contact.setFollowUpByUser(new SysUserProfile(iduser));
            }
        }
        if (extraColumns[16]) {
            final long iduser = rs.getLong(idx++);
            if (rs.wasNull()) {
                contact.setReviewedByUser(null);
            } else {
                contact.setReviewedByUser(new SysUserProfile(iduser));
            }
        }
        if (extraColumns[17]) {
            final long iduser = rs.getLong(idx++);
            if (rs.wasNull()) {
                contact.setCompletedByUser(null);
            } else {
                contact.setCompletedByUser(new SysUserProfile(iduser));
            }
        }
        if (extraColumns[18]) {
            final long iduser = rs.getLong(idx++);
            if (rs.wasNull()) {
                contact.setInProgressByUser(null);
            } else {
                contact.setInProgressByUser(new SysUserProfile(iduser));
            }
        }
        if (extraColumns[19]) {
            final long iduser = rs.getLong(idx++);
            if (rs.wasNull()) {
                contact.setClosedByUser(null);
            } else {
                contact.setClosedByUser(new SysUserProfile(iduser));
            }
        }
        return idx;
    }

    /**
     * Reads the columns every query selects, in this order: creator id, follow-up e-mail,
     * follow-up user id, and then contact e-mail and phone only with the Teleservices module; the
     * caller's SELECT must follow the same module check or the column count will differ.
     */
    private int readFixedColumns(final ResultSet rs, int idx, final Contact contact) throws SQLException {

        contact.setCreatedByUser(new SysUserProfile(rs.getLong(idx++)));
        contact.setCustomerLink(new CustomerLink(-1));

        // A non-null e-mail creates a placeholder follow-up user holding only the employee e-mail;
        // a non-null follow-up id below then replaces that placeholder with a user that has the id
        // but not the e-mail.
        final String email = rs.getString(idx++);
        if (!rs.wasNull()) {
            contact.setFollowUpByUser(new SysUserProfile(-1));
            contact.getFollowUpByUser().setEmployee(new Employee(-1));
            contact.getFollowUpByUser().getEmployee().setEmail(email);
        }

        final long id = rs.getLong(idx++);
        if (!rs.wasNull())
            contact.setFollowUpByUser(new SysUserProfile(id));

        // Block of fields loaded only if the Teleservices module is active
        if (AppServer.getInstance().hasModule(ABSModules.TELESERVICES)) {
            contact.setContactEmail(rs.getString(idx++));
            contact.setContactPhone(rs.getString(idx++));
        }
        
        return idx;
    }
    
    /**
     * Prepares the SQL statement; when the selection starts at row 0 a count query is built. 
     * 
     * @param sc A criteria for the selection.
     * @param fromAndWhereClause A from and where clause.
     * 
     * @return The SQL statement text.
     */
    private String prepareDynamicSql(
            SelectionCriteria sc, 
            String fromAndWhereClause, 
            String fixedColumns,
            String primaryID, 
            IDynamicSqlHelper dynamicSqlHelper) {

        // Row 0 marks the first page request, which returns only the count of distinct primary ids
        // instead of the column list; later pages go through the shared helper.
        if (sc.getBeginRow() == 0) {
            return "select count(distinct " + primaryID + ")" + fromAndWhereClause;  
        }
        
        return persistenceDelegateHelper.prepareDynamicSql(sc, 
                fromAndWhereClause, 
                fixedColumns, 
                primaryID, 
                dynamicSqlHelper);
    }   
    
       
    /**
    * Detaches all contacts from the given cancelled stop.
    * 
    * @param stopID id of the cancelled stop
    * @exception ServerArchipelException
    */
    @Override
    public void updateContactForCancelStop(final long stopID) throws ServerArchipelException {
        // Wraps the single id in a list so both overloads run the same UPDATE.
        final ArrayList<Stop> stopList = new ArrayList<>();
        stopList.add(new Stop(stopID));
        updateContactForCancelStop(stopList);
    }
    
    
	@Override
    public void updateContactForCancelStop(final ArrayList stopList) throws ServerArchipelException {
        // Returns without touching the database for a null or empty list, which also avoids
        // building an empty IN clause.
        if (stopList == null || stopList.isEmpty()) {
            return;
        }

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            // Clears STOP_ID on every contact tied to the given stops and stamps them with the
            // session user and current time.
            sqlStatement =
                "UPDATE CONTACT " +
                "SET " +            
                "STOP_ID     = NULL, " +
                "SYSTEMUSER_ID   = ?, " +              
                "TIMESTAMP       = ? " +                    
                "WHERE STOP_ID  in (" + getParams(stopList.size()) + ")";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, this.getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));                        

            // Stop ids bind from parameter 3 because parameters 1 and 2 are the user id and
            // timestamp; each list entry must be a Stop or the cast fails.
            for (int i = 0; i < stopList.size(); i++) {
                stmt.setLong(i+3, ((Stop)stopList.get(i)).getID());
            }
  
            stmt.executeUpdate();
            
            
        } catch (SQLException e) {
            // SQL errors are passed to the shared handler; the statement is closed in finally
            // either way, while the connection belongs to the transaction and is left open.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Runs after an existing contact is stored: customer export, saving follow-up notes,
     * Teleservices export, clearing route assistant sync rows and queueing sync requests.
     */
    @Override
    protected void actionsAfterStorePO(final Contact obj) throws ServerArchipelException {
        this.exportCustomerAxaptaDK(obj);
        genericStoreAll(obj.getID(), obj.getFollowUpNotesList());
        Optional<ContactFollowUpNote> cfn = Optional.empty();
        if (obj.isNewFollowUpNoteAdded()) {
            // With a new note flagged, the newest one by creation timestamp is picked (descending
            // sort, first element) and passed to the Teleservices export; otherwise null is
            // passed.
            cfn = obj.getFollowUpNotesList().stream().sorted((cfn1, cfn2) -> 
                    cfn2.getCreationTimestamp().compareTo(cfn1.getCreationTimestamp())).findFirst();
        }
        if (obj.isTeleservicesContact()) {
            pdTeleservicesExport.createTeleservicesExportRecord(
                    obj, cfn.orElse(null));
        }

        if (AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTCONTACTSYNC)) {
            this.pdContactRASync.deleteContactRASync(obj.getID());
        }

        // Sync requests are queued only when something a route assistant shows changed: a new
        // note, an edited default follow-up date or a requested close.
        if (AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTFIREBASE) &&
                (!cfn.isEmpty() || obj.isDefaultFollowUpDateChanged() || obj.isRequestedStatusClosed())) {
            this.pdRouteAssistantSyncRequest.createSyncRequestsForContactUpdate(obj);
        }
    }

    /**
     * Runs after a new contact is created; linked contacts are created before notes are stored,
     * and each of them passes through this method again when create(c) runs.
     */
    @Override
    protected void actionsAfterCreatePO(final Contact contact) throws ServerArchipelException {
        this.exportCustomerAxaptaDK(contact);
        this.createLinkedContacts(contact);
        genericStoreAll(contact.getID(), contact.getFollowUpNotesList());
        if (AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTCONTACTSYNC)
                && AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTFIREBASE)) {
            this.pdRouteAssistantSyncRequest.createSyncRequestsForContactUpdate(contact);
        }
    }

    /**
     * Creates one copy of the contact per linked extra customer; the copy gets id -1 so create
     * inserts a new row, plus its own call number, customer, business unit, and empty link and
     * note lists so it spawns no further copies or duplicate notes.
     */
    private void createLinkedContacts(final Contact obj) throws ServerArchipelException {
        for (final LinkContactExtraCustomers customer : obj.getLinkContactCustomerList()) {
            final Contact c = (Contact) obj.makeCopy();
            c.setID(-1);
            c.setFollowUpDate(getFollowUpDateForLinkedContact(obj, customer, c));
            // The call number sequence is chosen per business unit code, so each linked customer's
            // unit needs a matching sequence.
            c.setCallNumber(getSequenceNextVal("SEQ_CONTACTMGR_" + customer.getBusinessUnit().getCode()));
            c.setLinkContactCustomerList(new ArrayList<>());
            c.setOriginalContact(obj);
            c.setContactPerson(null);
            c.setContactPersonName(null);
            c.setCustomerLink(new CustomerLink(customer.getCustomerID()));
            c.setDepartmentLink(null);
            c.setBusinessUnit(new BusinessUnit(customer.getBusinessUnit().getID()));
            c.setFollowUpNotesList(new ArrayList<>());
            create(c);
        }
    }

    /**
     * Picks the follow-up date for a linked contact, in order: the original's edited date, the max
     * timestamp when the copy has none, the original's date when someone is assigned, else the
     * customer's next delivery date at the copy's time of day.
     */
    private Timestamp getFollowUpDateForLinkedContact(final Contact originalContact, final LinkContactExtraCustomers customer,
            final Contact linkedContact) {
        Timestamp followUpDate = null;
        // If the default follow up date was changed
        if (originalContact.isDefaultFollowUpDateChanged()) {
            followUpDate = originalContact.getFollowUpDate();
        } else if (linkedContact.getFollowUpDate() == null) {
            // If the default follow up date wasn't changed and the contact has no follow up date
            // then set the follow up date as max
            followUpDate = ABSDateUtils.getABSMaxTimestamp();
        } else if (originalContact.getFollowUpByUser() != null) {
            // If the default follow up date wasn't changed and the contact was assigned to someone
            // then use the follow up date of the original contact
            followUpDate = originalContact.getFollowUpDate();
        } else {
            Date nextDeliveryDate;
            try {
                // Any error while finding the next delivery date is ignored and falls back to
                // today.
                nextDeliveryDate = this.contractService.getNextDeliveryDateWithinTrans(
                        new Date(System.currentTimeMillis()), customer.getCustomerID(), -1, -1, true, false, 0, -2);
            } catch (final Exception ex) {
                nextDeliveryDate = null;
            }
            final Time time = Time.valueOf(linkedContact.getFollowUpDate().toLocalDateTime().toLocalTime());
            // Keeps the copy's time of day; for example a 09:30 follow-up with next delivery on
            // the 12th gives the 12th at 09:30, or today at 09:30 with no delivery date.
            followUpDate = nextDeliveryDate != null && nextDeliveryDate != ABSDateUtils.getABSMaxDate() ? ABSDateUtils
                    .getSQLTimestamp(nextDeliveryDate, time) : ABSDateUtils.getSQLTimestamp(
                    new Date(System.currentTimeMillis()), time);
        }
        return followUpDate;
    }  
        
    /**
     * Loads the full customer of the contact and hands it, with the contact, to the customer
     * export; called after every store and create.
     */
    private void exportCustomerAxaptaDK(final PersistentObject obj) throws ServerArchipelException {
        final Contact contact = (Contact) obj;
        final Customer customer = new Customer(contact.getCustomerLink().getID());
        genericLoad(customer);
        this.pdCustomer.export_AxaptaDK(customer, contact);
    }

}
