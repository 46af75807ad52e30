/*
 * Reads and writes CONTACT rows and turns them into Contact objects, route-assistant DTOs, ID
 * lists and counters for the contact manager, route check-in, reassignment and auto-close
 * features. The constructor fills the inherited CREATE, STORE, LOAD, REMOVE and lock statements.
 * createOrStore binds every column for both create and store, loadInfo reads the LOAD row with a
 * running column index, and the after-create and after-store hooks save follow-up notes, create
 * linked copies and queue export and sync work. Grid listings go through dynamicGetCollection,
 * which builds joins and filters from the selection criteria and then reads fixed, extra and
 * visible columns in that order. Because of that, the column tables in getDBColumnNameByIndex and
 * additionalColumnsByRowNum must stay in step with the three readers. The other methods mostly
 * prepare one statement on Transaction.getConnection(), bind placeholders in text order and pass
 * any exception to ExceptionHandlerServer.handle.
 */
package obvatia.dal.applicationaccess;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.contract.ContractService;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.customer.IPDCustomer;

import org.springframework.stereotype.Repository;
import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.ContactTeleservices;
import obvatia.bl.customer.Customer;
import obvatia.util.ABSDateUtils;
import java.sql.Types;
import java.sql.Date;
import java.util.List;
import obvatia.bl.applicationaccess.LinkContactExtraCustomers;
import obvatia.dal.IDynamicSqlHelper;
import java.sql.Time;
import java.util.Optional;
import obvatia.bl.applicationaccess.ReassignContacts;
import obvatia.dto.ra.ContactDTO;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSMobileUtils;
import obvatia.util.ABSStringUtils;
import java.sql.CallableStatement;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import obvatia.bl.applicationaccess.ContactDetailsForUpdate;
import obvatia.bl.billing.ContactHelper;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import obvatia.dto.billing.DTOContactNotesDates;
import java.time.LocalDateTime;

/**
 * Registered as a Spring repository. As the PersistenceDelegate for Contact it supplies the
 * statement texts and row mapping the base class runs, and it implements the IPDContact queries
 * used by the contact manager, route check-in and route-assistant sync.
 */
@Repository
public final class PDContact extends PersistenceDelegate<Contact>
    implements IPDContact
{

    /**
     * Selects open route-list contacts together with the teleservices SR number. The left join
     * keeps contacts without a teleservices row, giving them a null SR_NUMBER. The two
     * placeholders are an upper status bound and the route-list flag. Its 21 columns are in the
     * same order as the columns getContactsForRA reads by position.
     */
    private static final String SQL_CONTACTS_RA =
        "select CO.CONTACT_ID,"
            + "        CO.CUSTOMER_LINK_ID,"
            + "        CO.CALLNUMBER,"
            + "        CO.NEWDATE,"
            + "        CO.PRIORITY,"
            + "        CO.CONTACTPERSON_ID,"
            + "        CO.CONTACTCATEGORY_ID,"
            + "        CO.CONTACTCAUSE_ID,"
            + "        CO.CONTACTRESOLUTION_ID,"
            + "        CO.CONTACTNOTES,"
            + "        CO.FOLLOWUPNOTES,"
            + "        CO.STATUS, "
            + "\t\t\t\tCO.FOLLOWUPBYUSER_ID, "
            + "\t\t\t\tCO.FOLLOWUPBYROUTE, "
            + "\t\t\t\tCO.FOLLOWUPDATE, "
            + "\t\t\t\tCO.BLOCKDEPARTUREONSTOP, "
            + "\t\t\t\tCO.CHECKBEFOREROUTESTART, "
            + "\t\t\t\tCO.TITLE, "
            + "\t\t\t\tCO.CONTACTPHONE,"
            + "        CO.CONTACTPERSONNAME,  "
            + "\t\t\tCT.SR_NUMBER "
            + "from CONTACT CO "
            + "  left join CONTACTTELESERVICES CT "
            + "    on CO.CONTACT_ID = CT.CONTACT_ID "
            + " where CO.STATUS < ? \r\n"
            + "   and CO.SHOWONROUTELIST = ?\r\n";
    private static final String YES = "Y";

    /**
     * Customer persistence, used after create and store to load the contact's customer and pass it
     * with the contact to export_AxaptaDK.
     */
    private IPDCustomer pdCustomer;

    /**
     * Supplies the follow-up notes attached to each DTO built in getContactsForRA and
     * getNewContacts.
     */
    private IPDContactFollowUpNote pdContactFollowUpNote;

    /**
     * Writes the teleservices export record after a teleservices contact is stored, together with
     * the newest follow-up note when one was added.
     */
    private IPDTeleservicesExport pdTeleservicesExport;

    /**
     * Tells whether a contact has a teleservices row; loadInfo combines this with the module check
     * to set the contact's teleservices flag.
     */
    private IPDContactTeleservices pdContactTeleservices;

    /**
     * Deletes a contact's route-assistant sync rows after each store while the contact-sync module
     * is active, so the contact is picked up again by the sync.
     */
    private IPDContactRASync pdContactRASync;

    /**
     * Creates route-assistant sync requests after create and store when the matching modules are
     * active.
     */
    private IPDRouteAssistantSyncRequest pdRouteAssistantSyncRequest;

    /**
     * Looks up the customer's next delivery date, which getFollowUpDateForLinkedContact uses to
     * place a linked contact's follow-up.
     */
    private ContractService contractService;

    /**
     * Fills the statement texts inherited from PersistenceDelegate. The placeholder order of
     * CREATE and STORE is the order in which createOrStore binds, and the column order of LOAD is
     * the order in which loadInfo reads, so any change here has to be mirrored there.
     */
    public PDContact()
    {
    	// Has 44 placeholders, one per listed column, with CONTACT_ID first. createOrStore binds
    	// CONTACT_ID only on create, so it must remain the first column for both statements to
    	// share one binding routine.
    	CREATE =
                " insert into CONTACT "
                    + "(CONTACT_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, "
                    + "BUSINESSUNIT_ID, CONTACTCATEGORY_ID,"
                    + "    CALLNUMBER, STATUS, PRIORITY, CREATEDBYUSER_ID, "
                    + "CREATEDBYUSERNAME, NEWDATE, "
                    + "INPROGRESSBYUSER_ID, INPROGRESSBYUSERNAME,"
                    + "    INPROGRESSDATE, COMPLETEDBYUSER_ID, "
                    + "COMPLETEDBYUSERNAME, COMPLETEDDATE, "
                    + "REVIEWEDBYUSER_ID, REVIEWEDBYUSERNAME,"
                    + "    REVIEWDATE, CLOSEDBYUSER_ID, CLOSEDBYUSERNAME, "
                    + "CLOSEDATE, FOLLOWUPBYUSER_ID, "
                    + "FOLLOWUPBYUSERNAME, FOLLOWUPDATE,"
                    + "    FOLLOWUPBYROUTE, BLOCKDEPARTUREONSTOP, "
                    + "CHECKBEFOREROUTESTART, "
                    + "CONTACTPERSON_ID, CONTACTPERSONNAME, CONTACTNOTES, "
                    + "FOLLOWUPNOTES,"
                    + "    ATTACHMENT, SHOWONROUTELIST, STOP_ID, "
                    + "CONTACTCAUSE_ID, CONTACTRESOLUTION_ID, ORIGINALCONTACT_ID,"
                    + "    TITLE, CONTACTPHONE, CONTACTEMAIL, SYSTEMUSER_ID, "
                    + "TIMESTAMP)"
                    + "\tvalues (" + getParams(44) + ") ";
        // Sets the same 43 columns as CREATE, without CONTACT_ID and in the same order. The ID
        // moves to the 44th placeholder in the WHERE, which is the last value createOrStore binds
        // on store.
        STORE =
            "update CONTACT "
                + "   set CUSTOMER_LINK_ID     = ?, "
                + "DEPARTMENT_LINK_ID   = ?,   BUSINESSUNIT_ID      = ?,    "
                + "    CONTACTCATEGORY_ID   = ?, CALLNUMBER           = ?,   "
                + "STATUS               = ?, PRIORITY             = ?,        "
                + "CREATEDBYUSER_ID     = ?, CREATEDBYUSERNAME    = ?,   "
                + "NEWDATE              = ?, INPROGRESSBYUSER_ID  = ?,        "
                + "INPROGRESSBYUSERNAME = ?, INPROGRESSDATE       = ?,   "
                + "COMPLETEDBYUSER_ID   = ?, COMPLETEDBYUSERNAME  = ?,        "
                + "COMPLETEDDATE        = ?, REVIEWEDBYUSER_ID    = ?,   "
                + "REVIEWEDBYUSERNAME   = ?, REVIEWDATE           = ?,        "
                + "CLOSEDBYUSER_ID      = ?, CLOSEDBYUSERNAME     = ?,   "
                + "CLOSEDATE            = ?, FOLLOWUPBYUSER_ID    = ?,        "
                + "FOLLOWUPBYUSERNAME   = ?, FOLLOWUPDATE         = ?,   "
                + "FOLLOWUPBYROUTE      = ?, BLOCKDEPARTUREONSTOP = ?, "
                + "CHECKBEFOREROUTESTART = ?,        CONTACTPERSON_ID     = ?, "
                + "CONTACTPERSONNAME    = ?,   CONTACTNOTES         = ?, "
                + "FOLLOWUPNOTES        = ?,        ATTACHMENT           = ?, "
                + "SHOWONROUTELIST      = ?,   STOP_ID              = ?, "
                + "CONTACTCAUSE_ID      = ?,        CONTACTRESOLUTION_ID = ?, "
                + "ORIGINALCONTACT_ID   = ?,          TITLE                = ?, "
                + "CONTACTPHONE         = ?,   CONTACTEMAIL         = ?,        "
                + "SYSTEMUSER_ID        = ?, TIMESTAMP            = ?   "
                + "where CONTACT_ID = ? ";

        // The first placeholder is a timestamp compared with ROUTESTOP.DATEINACTIVE, the second is
        // the contact ID. The route-stop join can return one row per active route stop. The
        // windowed count spans all of those rows, so every row carries '<Multiple>' when the
        // customer has more than one distinct stop code. The inner join with BUSINESSUNIT means a
        // contact whose business unit has no row is not found at all.
        LOAD =
            "select C.CONTACT_ID, C.CUSTOMER_LINK_ID, C.DEPARTMENT_LINK_ID, DL.DEPARTMENTNUMBER, DL.DESCRIPTION, C.BUSINESSUNIT_ID, BU.CODE, "
                + "       C.CONTACTCATEGORY_ID, C.CREATEDBYUSER_ID, C.CREATEDBYUSERNAME, C.NEWDATE, C.INPROGRESSBYUSER_ID, C.INPROGRESSBYUSERNAME, "
                + "       C.INPROGRESSDATE, C.COMPLETEDBYUSER_ID, C.COMPLETEDBYUSERNAME, C.COMPLETEDDATE, C.REVIEWEDBYUSER_ID, C.REVIEWEDBYUSERNAME, "
                + "       C.REVIEWDATE, C.CLOSEDBYUSER_ID, C.CLOSEDBYUSERNAME, C.CLOSEDATE, C.FOLLOWUPBYUSER_ID, C.FOLLOWUPBYUSERNAME, "
                + "       C.FOLLOWUPDATE, C.CALLNUMBER, C.STATUS, C.CONTACTPERSON_ID, C.CONTACTPERSONNAME, CP.CONTACTPERSONNUMBER, CP.EMAIL, "
                + "       CP.ACTIVE, C.CONTACTNOTES, C.FOLLOWUPNOTES, C.ATTACHMENT, C.SYSTEMUSER_ID, C.TIMESTAMP, C.SHOWONROUTELIST, "
                + "       C.BLOCKDEPARTUREONSTOP, C.CHECKBEFOREROUTESTART, C.PRIORITY, C.STOP_ID, C.CONTACTCAUSE_ID, C.CONTACTRESOLUTION_ID, ORIGINALCONTACT_ID, FOLLOWUPBYROUTE, "
                +
                "\t\t\t\t(case "
                + "         when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID)) "
                + "          OVER(partition by CONTACT_ID) > 1 then "
                + "          '<Multiple>' "
                + "         else "
                + "          GETROUTESTOPCODE(RS.ROUTESTOP_ID) "
                + "       end), "
                + "      C.TITLE, C.CONTACTPHONE, C.CONTACTEMAIL "
                + "   from CONTACT C "
                + "  left outer join ROUTESTOP RS "
                + "    on (RS.CUSTOMER_ID = C.CUSTOMER_LINK_ID and "
                + "       RS.DATEINACTIVE > ?) "
                + "  left outer join CONTACTPERSON CP "
                + "    on C.CONTACTPERSON_ID = CP.CONTACTPERSON_ID "
                + "  left outer join DEPARTMENT_LINK DL "
                + "    on C.DEPARTMENT_LINK_ID = DL.DEPARTMENT_LINK_ID, "
                + "BUSINESSUNIT BU "
                + " where C.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
                + "   and CONTACT_ID = ? ";

        REMOVE =
            "delete from CONTACT where CONTACT_ID = ? ";

        // Locks the row with FOR UPDATE and returns SYSTEMUSER_ID and TIMESTAMP, the pair that
        // createOrStore rewrites on every create and store with the writer and the write time.
        LOCK_AND_GET_UPD_INFO =
            "select SYSTEMUSER_ID, TIMESTAMP "
                + "  from CONTACT "
                + " where CONTACT_ID = ? "
                + "   for update";

        // Each row lists grid column indices (numbered as in getDBColumnNameByIndex) followed by
        // the SQL expression of one extra ID column. The row position is the extraColumns index
        // read by readVariableExtraColumns. For example, row 0 lists 3 and 4 (customer number and
        // name) and is read as the CustomerLink ID those two columns are written into, and row 4
        // supplies stop.stop_id for the route chain of columns 20 to 28.
        additionalColumnsByRowNum = new Object[][] {
            { 3, 4, "CONTACT.CUSTOMER_LINK_ID" },
            { 7, 8, "CONTACT.CONTACTCATEGORY_ID" },
            { 13, 14, "CONTACT.DEPARTMENT_LINK_ID" },
            { 15, "CONTACT.BUSINESSUNIT_ID" },
            { 20, 21, 22, 23, 24, 25, 26, 27, 28, "stop.stop_id" },
            { 20, 21, 22, 23, 24, 25, 26, 27, 28, "rc.routecontrol_id" },
            { 20, 21, 22, 23, 24, 25, 26, 27, 28, "route.route_id" },
            { 20, 21, 22, "day.day_id" },
            { 23, 24, "DISTRICT.DISTRICT_ID" },
            { 25, 26, "e.employee_id" },
            { 27, 28, "rm.employee_id" },
            { 5, "CONTACT.CONTACTPERSON_ID" },
            { 5,
                "(SELECT CP.ACTIVE " +
                "   FROM CONTACTPERSON CP " +
                "   WHERE CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID)" },
            { 5,
                "(SELECT CP.EMAIL " +
                "   FROM CONTACTPERSON CP " +
                "   WHERE CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID)" },
            { 33, "CONTACT.CREATEDBYUSER_ID" },
            { 34, "CONTACT.FOLLOWUPBYUSER_ID" },
            { 37, "CONTACT.REVIEWEDBYUSER_ID" },
            { 40, "CONTACT.COMPLETEDBYUSER_ID" },
            { 42, "CONTACT.INPROGRESSBYUSER_ID" },
            { 44, "CONTACT.CLOSEDBYUSER_ID" }
        };
    }

  /**
   * Builds the contact-manager list from a fixed join of contact, customer link, category,
   * business unit and plant, and with SHOW_EXTRACOL also resolves route details per stop. The two
   * pseudo-conditions are taken out of the criteria before getSQLWhere runs, so they never become
   * column filters. The list is created only after the query has run, so an earlier failure leaves
   * null as the result unless the handler throws.
   */
  @Override
	public ArrayList<Contact> getCollection(final SelectionCriteria sc)
    throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    PreparedStatement stmtForRoute = null;
    ResultSet rs = null;
    ResultSet rsForRoute = null;
    ArrayList<Contact> al = null;

    try	{
      // The inner joins with CUSTOMER_LINK, CONTACTCATEGORY, BUSINESSUNIT and PLANT drop contacts
      // that lack any of those rows. The 39 selected columns are read by position in the loop
      // below, so adding or moving a column means shifting every later index there.
      String sqlStatement =
  "SELECT CONTACT.CONTACT_ID,CONTACT.CUSTOMER_LINK_ID,CONTACT.DEPARTMENT_LINK_ID," +
  " CONTACT.BUSINESSUNIT_ID,CONTACT.CONTACTCATEGORY_ID,CONTACT.CREATEDBYUSER_ID," +
  "CONTACT.FOLLOWUPBYUSER_ID," +
  "CONTACT.NEWDATE,CONTACT.CALLNUMBER,CONTACT.FOLLOWUPDATE,CONTACT.INPROGRESSDATE," +
  "CONTACT.CLOSEDATE,CONTACT.STATUS,CONTACT.CONTACTPERSONNAME,CONTACT.CONTACTPERSON_ID," +
  "CONTACT.FOLLOWUPBYUSERNAME,CONTACT.CREATEDBYUSERNAME,CONTACT.CONTACTNOTES,CONTACT.FOLLOWUPNOTES," +
  "CONTACT.ATTACHMENT,CONTACT.SYSTEMUSER_ID," +
  "CONTACT.TIMESTAMP, CUSTOMER_LINK.CUSTOMERNUMBER," +
  "CUSTOMER_LINK.NAME,DEPARTMENT_LINK.DEPARTMENTNUMBER," +
  "DEPARTMENT_LINK.DESCRIPTION,CONTACTCATEGORY.CODE, " +
  getCFsDescriptionSubSelect("CONTACTCATEGORY.CONTACTCATEGORY_ID", "CONTACTCATEGORY") +
  " DESCR,BUSINESSUNIT.CODE, " +
  "CONTACT.SHOWONROUTELIST, CP.CONTACTPERSONNUMBER , CONTACT.PRIORITY, " +
  "CONTACT.STOP_ID, PLANT.PLANT_ID, CP.ACTIVE, CONTACT.CONTACTCAUSE_ID, CONTACT.CONTACTRESOLUTION_ID, " +
  "CONTACT.ORIGINALCONTACT_ID, CONTACT.FOLLOWUPBYROUTE " +
  " FROM CONTACT left outer join DEPARTMENT_LINK on " +
  "CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID  left outer join CONTACTPERSON CP on CONTACT.CONTACTPERSON_ID = CP.CONTACTPERSON_ID, CUSTOMER_LINK," +
  "CONTACTCATEGORY,BUSINESSUNIT, PLANT  WHERE CONTACT.CUSTOMER_LINK_ID=CUSTOMER_LINK.CUSTOMER_LINK_ID " +
  "AND CONTACT.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID " +
  "AND CONTACT.CONTACTCATEGORY_ID = CONTACTCATEGORY.CONTACTCATEGORY_ID " +
  "AND BUSINESSUNIT.PLANT_ID = PLANT.PLANT_ID ";
      // -1 means no user restriction. A value comes from the USERID_OR_CONDITION condition, which
      // is removed from the criteria so that getSQLWhere does not try to turn it into a column
      // filter.
      long userID = -1;

      if (sc != null){
        SelectionCriteria.ConditionObject co = sc.getConditionForField("USERID_OR_CONDITION");
        if (co != null){
          userID = ((Long)co.value).longValue();
          sc.removeCondition(co);
        }
      }
      // Boolean pseudo-condition that switches on the per-stop route lookup; like the user ID it
      // is removed before the WHERE fragment is built.
      boolean showExtraCol = false;

      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("SHOW_EXTRACOL");
        if (co != null) {
          showExtraCol = (Boolean) co.value;
          sc.removeCondition(co);
        }
      }

      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        // The user restriction below is appended whether or not the criteria produce a WHERE
        // fragment.
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      // ถ้า ขึ้น เอง ก็ บังคับ เลือก ดูเฉพาะ ตัวเอง 
      if (userID != -1) {
        // The user ID is concatenated as a number, so this adds no placeholder and does not shift
        // the bind numbering. A contact matches when the user is its follow-up, creating, closing
        // or in-progress user.
        sqlStatement += " AND ( CONTACT.FOLLOWUPBYUSER_ID = " + userID + " OR " +
        "CONTACT.CREATEDBYUSER_ID = " + userID + " OR " +
        "CONTACT.CLOSEDBYUSER_ID = " + userID + " OR " + 
        "CONTACT.INPROGRESSBYUSER_ID = " + userID + " ) ";
      }

      stmt = con.prepareStatement(sqlStatement);
      // parameter 1 is the language of the category description sub-select
      stmt.setLong(1,getSession().getCurrentLanguage().getID());
      if (sqlWhere != null) {
        // Criteria variables start at 2 because placeholder 1 is the language inside the category
        // description sub-select, which appears earlier in the statement text.
        doBindVariables(2,stmt, sc);
      }

      rs = stmt.executeQuery();
      al = new ArrayList<Contact>();
      
      // The route statement is prepared once and reused for every contact row, with only its two
      // parameters rebound per row.
      if (showExtraCol) {
        String sql = "";
        sql = "select r.route_id, r.routenumber, r.description, DAY_DESC.Description, d.district_id, d.code, d.description, \n" +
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
      }

      // One Contact per row. For each nullable ID the getLong/wasNull pair decides between a new
      // reference object and null, because getLong returns 0 for SQL NULL.
      while (rs.next()) {
        long id = rs.getLong(1);
        Contact contact = new Contact(id);

        contact.setCustomerLink(new CustomerLink(rs.getLong(2)));
        long id3 = rs.getLong(3);

        if (rs.wasNull()) {
          contact.setDepartmentLink(null);
        }
        else {
          contact.setDepartmentLink(new DepartmentLink(id3));
        }
        long id4 = rs.getLong(4);

        if (rs.wasNull()) {
          contact.setBusinessUnit(null);
        }
        else {
          contact.setBusinessUnit(new BusinessUnit(id4));
        }
        long id5 = rs.getLong(5);

        if (rs.wasNull()) {
          contact.setContactCategory(null);
        }
        else {
          contact.setContactCategory(new ContactCategory(id5));
        }
        long id6 = rs.getLong(6);

        if (rs.wasNull()) {
          contact.setCreatedByUser(null);
        }
        else {
          contact.setCreatedByUser(new SysUserProfile(id6));
        }
        long id7 = rs.getLong(7);
        if (rs.wasNull()) {
          contact.setFollowUpByUser(null);
        }
        else {
          contact.setFollowUpByUser(new SysUserProfile(id7));
        }
        contact.setNewDate(rs.getTimestamp(8));
        contact.setCallNumber(rs.getLong(9));
        contact.setFollowUpDate(rs.getTimestamp(10));
        contact.setInProgressDate(rs.getTimestamp(11));
        contact.setCloseDate(rs.getTimestamp(12));
        contact.setStatus(rs.getInt(13));
        contact.setContactPersonName(rs.getString(14));
        long id15 = rs.getLong(15);

        if (rs.wasNull()) {
          contact.setContactPerson(null);
        }
        else {
          contact.setContactPerson(new ContactPerson(id15));
        }
        // The contact person gets the name stored on the contact, so the person object shows the
        // same name as the list column.
        if (contact.getContactPerson() != null) {
          contact.getContactPerson().setName(contact.getContactPersonName());
        }
        contact.setFollowUpByUserName(rs.getString(16));
        contact.setCreatedByUserName(rs.getString(17));
        contact.setContactNotes(rs.getString(18));
        contact.setFollowUpNotes(rs.getString(19));
        contact.setAttachment(rs.getString(20));
        contact.setSystemUserID(rs.getLong(21));
        contact.setTimestamp(rs.getTimestamp(22));

        contact.getCustomerLink().setCustomerNumber(rs.getLong(23));
        contact.getCustomerLink().setName(rs.getString(24));
        if (contact.getDepartmentLink() != null) {
          contact.getDepartmentLink().setDepartmentNumber(rs.getLong(25));
          contact.getDepartmentLink().setDescription(rs.getString(26));
        }
        // Category and business unit are dereferenced without checks because the inner joins on
        // their IDs only return rows where both exist.
        contact.getContactCategory().setCode(rs.getString(27));
        ArrayList<DescriptionObject> allDescriptions = new ArrayList<>();        
        // The category description comes from the sub-select in the session language, so it is
        // stored as a one-element description list tagged with that language.
        allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(28)));
        contact.getContactCategory().setAllDescriptions(allDescriptions);
        contact.getBusinessUnit().setCode(rs.getString(29));
        contact.setShowOnRouteAssistant("Y".equals(rs.getString(30)));
        if (contact.getContactPerson() != null) {
          contact.getContactPerson().setContactPersonNumber(rs.getInt(31));
        }
        contact.setPriority(rs.getInt(32));
        // A Stop is created for every row, with ID 0 when STOP_ID is NULL, since getLong returns 0
        // in that case.
        contact.setStop(new Stop(rs.getLong(33)));
        contact.getBusinessUnit().setPlant(new Plant(rs.getLong(34)));
        
        if (contact.getContactPerson() != null) {
          // The active flag is set only when CP.ACTIVE is not NULL, so a person row without the
          // flag keeps the ContactPerson default.
          String active = rs.getString(35);
          if (!rs.wasNull()) {
            contact.getContactPerson().setActive("Y".equals(active));
          }
        }
        
				long contactCauseID = rs.getLong(36);
				if (rs.wasNull()) {
					contact.setContactCause(null);
				}
				else {
					contact.setContactCause(new ContactCause(contactCauseID));
				}
      
				long contactResolutionID = rs.getLong(37);
				if (rs.wasNull()) {
					contact.setContactResolution(null);
				}
				else {
					contact.setContactResolution(new ContactResolution(contactResolutionID));
				}
        
				// The original contact is only referenced by ID here; its data is not loaded.
				long originalContactID = rs.getLong(38);
				if (!rs.wasNull()) {
					contact.setOriginalContact(new Contact(originalContactID));
				}
        
        // Each route row replaces the stop's route control, so when the query returns several rows
        // the last one wins. A route manager is attached only when its ID is not NULL, while a
        // driver Employee is always created from column 8.
        if (showExtraCol && contact.getStop() != null) {
          stmtForRoute.setLong(1, contact.getStop().getID());
          stmtForRoute.setLong(2,getSession().getCurrentLanguage().getID());
          rsForRoute = stmtForRoute.executeQuery();
          while(rsForRoute.next()) {
            contact.getStop().setRouteControl(new RouteControl());
            contact.getStop().getRouteControl().setRoute(new Route(rsForRoute.getLong(1)));
            contact.getStop().getRouteControl().getRoute().setRouteNumber(rsForRoute.getInt(2));
            contact.getStop().getRouteControl().getRoute().setDescription(rsForRoute.getString(3));
            contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day());
            contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rsForRoute.getString(4)));
            contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(rsForRoute.getLong(5)));
            contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rsForRoute.getString(6));
            contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rsForRoute.getString(7));
            contact.getStop().getRouteControl().getRoute().setDriver(new Employee(rsForRoute.getLong(8)));
            contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rsForRoute.getLong(9));
            contact.getStop().getRouteControl().getRoute().getDriver().setName(rsForRoute.getString(10));
            long routemanager_id = rsForRoute.getLong(11);
            if (!rsForRoute.wasNull()) {
              contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(routemanager_id));
              contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rsForRoute.getLong(12));
              contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rsForRoute.getString(13));
            } 
          }
        }
        
        contact.setFollowUpByRoute("Y".equals(rs.getString(39)));
        
        al.add(contact);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      // Both the main and the route result sets and statements are closed even when the loop
      // failed, and close errors go to the same handler.
      try {
        DbUtils.close(rs,stmt);
        if (rsForRoute != null) {rsForRoute.close();}
        if (stmtForRoute != null) {stmtForRoute.close();}
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }

  /**
   * Fills a contact from the LOAD statement passed in as stmt. Reading advances a running column
   * index, and each optional group advances it by the same number of columns whether or not its
   * key is NULL, so later columns stay aligned. When no row exists it throws an SQLException
   * carrying NO_DATA_FOUND; only the first row is used.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, Contact po) throws Exception {

    Contact contact = po;
    
    int idx = 1;

    // Set before the query runs. The contact counts as teleservices only when the module is
    // installed and a teleservices row exists for its ID.
    contact.setTeleservicesContact(AppServer.getInstance().hasModule(ABSModules.TELESERVICES) &&
				pdContactTeleservices.existsContactTeleservices(contact.getID()));
    // Binds the first LOAD placeholder, the cutoff for active route stops: only stops whose
    // DATEINACTIVE lies after the current time feed the route stop code.
    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

    stmt.setLong(idx++,contact.getID());

    ResultSet rs = null;

    try {
      rs = stmt.executeQuery();

      if (rs.next()) {
        // Column 1 is CONTACT_ID, which is already known, so reading starts at column 2.
        idx = 2;

        contact.setCustomerLink(new CustomerLink(rs.getLong(idx++)));

        long departmentLinkID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          contact.setDepartmentLink(new DepartmentLink(departmentLinkID));
          contact.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
          contact.getDepartmentLink().setDescription(rs.getString(idx++));
        }
        else {
          // Skips DEPARTMENTNUMBER and DESCRIPTION so that idx lands on BUSINESSUNIT_ID at column
          // 6.
          idx++;
          idx++;
        }
        long businessUnitID = rs.getLong(idx++);
        if (rs.wasNull()) {
          contact.setBusinessUnit(null);
          // Skips BU.CODE so that idx lands on CONTACTCATEGORY_ID at column 8.
          idx++;
        }
        else {
          contact.setBusinessUnit(new BusinessUnit(businessUnitID));
          contact.getBusinessUnit().setCode(rs.getString(idx++));
        }

        long contactCategoryID = rs.getLong(idx++);
        if (rs.wasNull()) {
          contact.setContactCategory(null);
        }
        else {
          contact.setContactCategory(new ContactCategory(contactCategoryID));
        }

        long createdSystemUserID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          contact.setCreatedByUser(new SysUserProfile(createdSystemUserID));
          contact.setCreatedByUserName(rs.getString(idx++));
          contact.getCreatedByUser().setName(contact.getCreatedByUserName());
          contact.setNewDate(rs.getTimestamp(idx++));
        }
        else {
          // Example: with no creator, idx moves from 10 past CREATEDBYUSERNAME and NEWDATE to 12,
          // the in-progress user ID. NEWDATE is then left unset on the contact.
          idx++;
          idx++;
        }

        long inProgressSystemUserID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          contact.setInProgressByUser(new SysUserProfile(inProgressSystemUserID));
          contact.setInProgressByUserName(rs.getString(idx++));
          contact.getInProgressByUser().setName(contact.getInProgressByUserName());
          contact.setInProgressDate(rs.getTimestamp(idx++));
        }
        else {
          idx++;
          idx++;
        }

        long completeSystemUserID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          contact.setCompletedByUser(new SysUserProfile(completeSystemUserID));
          contact.setCompletedByUserName(rs.getString(idx++));
          contact.getCompletedByUser().setName(contact.getCompletedByUserName());
          contact.setCompletedDate(rs.getTimestamp(idx++));
        }
        else {
          idx++;
          idx++;
        }

        long reviewSystemUserID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          contact.setReviewedByUser(new SysUserProfile(reviewSystemUserID));
          contact.setReviewedByUserName(rs.getString(idx++));
          contact.getReviewedByUser().setName(contact.getReviewedByUserName());
          contact.setReviewedDate(rs.getTimestamp(idx++));
        }
        else {
          idx++;
          idx++;
        }

        long closeSystemUserID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          contact.setClosedByUser(new SysUserProfile(closeSystemUserID));
          contact.setClosedByUserName(rs.getString(idx++));
          contact.getClosedByUser().setName(contact.getClosedByUserName());
          contact.setCloseDate(rs.getTimestamp(idx++));
        }
        else {
          idx++;
          idx++;
        }

        // Unlike the other user groups, FOLLOWUPDATE is read outside the null check, so only the
        // user name is skipped and the follow-up date is kept even when nobody is assigned.
        long followUpSystemUserID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          contact.setFollowUpByUser(new SysUserProfile(followUpSystemUserID));
          contact.setFollowUpByUserName(rs.getString(idx++));
          contact.getFollowUpByUser().setName(contact.getFollowUpByUserName());
        }
        else {
          idx++;
        }
        contact.setFollowUpDate(rs.getTimestamp(idx++));

        contact.setCallNumber(rs.getLong(idx++));
        contact.setStatus(rs.getInt(idx++));
        // CONTACTPERSON_ID is followed by four columns: name, number, e-mail and active. Without a
        // person ID, teleservices installs keep the free-text name on an ID-less ContactPerson and
        // skip the other three, while other installs skip all four. In every case idx reaches
        // CONTACTNOTES at column 34.
        long contactPersonID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          contact.setContactPerson(new ContactPerson(contactPersonID));
          contact.setContactPersonName(rs.getString(idx++));
          contact.getContactPerson().setName(contact.getContactPersonName());
          contact.getContactPerson().setContactPersonNumber(rs.getInt(idx++));
          contact.getContactPerson().setEMail(rs.getString(idx++));
          contact.getContactPerson().setActive("Y".equals(rs.getString(idx++)));
        }
        else if (AppServer.getInstance().hasModule(ABSModules.TELESERVICES)) {
          contact.setContactPerson(new ContactPerson());
          contact.setContactPersonName(rs.getString(idx++));
          idx += 3;
        }
        else {
          idx += 4;
        }

        contact.setContactNotes(rs.getString(idx++));
        contact.setFollowUpNotes(rs.getString(idx++));
        contact.setAttachment(rs.getString(idx++));
        // SYSTEMUSER_ID and TIMESTAMP are the last writer and the write time, which createOrStore
        // and the lock statement work with.
        contact.setSystemUserID(rs.getLong(idx++));
        contact.setTimestamp(rs.getTimestamp(idx++));
        contact.setShowOnRouteAssistant("Y".equals(rs.getString(idx++)));
        contact.setBlockDepartureOnStop(rs.getInt(idx++));
        contact.setCheckBeforeRouteStart(rs.getInt(idx++));
        contact.setPriority(rs.getInt(idx++));
        long stopID = rs.getLong(idx++);
        if (rs.wasNull()) {
          contact.setStop(null);
        }
        else {
          contact.setStop(new Stop(stopID));
        }
        
				long contactCauseID = rs.getLong(idx++);
				if (rs.wasNull()) {
					contact.setContactCause(null);
				}
				else {
					contact.setContactCause(new ContactCause(contactCauseID));
				}
      
				long contactResolutionID = rs.getLong(idx++);
				if (rs.wasNull()) {
					contact.setContactResolution(null);
				}
				else {
					contact.setContactResolution(new ContactResolution(contactResolutionID));
				}
      
				long originalContactID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					contact.setOriginalContact(new Contact(originalContactID));
				}
        
        contact.setFollowUpByRoute("Y".equals(rs.getString(idx++)));
        // Either a single route stop code or '<Multiple>' when the customer has several distinct
        // codes on active route stops.
        contact.setRouteStopCode(rs.getString(idx++));
        contact.setTitle(rs.getString(idx++));
        contact.setContactPhone(rs.getString(idx++));
        // Column 51 is the last one, so idx is not advanced.
        contact.setContactEmail(rs.getString(idx));
        
      }
      else {
        // NO_DATA_FOUND is passed as the vendor code, so handlers that inspect the error code can
        // tell a missing contact from other SQL errors.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }
    finally {
      // Only the result set is closed here; the statement belongs to the caller that passed it in.
      DbUtils.close(rs);
    }
  }

    /**
     * Completes a loaded contact by loading each referenced object separately: cause, resolution,
     * customer name and number, route data, category, creator, the optional users, the follow-up
     * notes list and, with the teleservices module, the teleservices details. Category and creator
     * are loaded without a null check, so loadInfo must already have set them.
     */
    @Override
    public void loadDetails(Contact po) throws ServerArchipelException {
        Contact contact = po;

        if (contact.getContactCause() != null) {
            genericLoad(contact.getContactCause());
        }
        if (contact.getContactResolution() != null) {
            genericLoad(contact.getContactResolution());
        }
        if (contact.getCustomerLink() != null && contact.getCustomerLink().getID() > 0) {
            // Name and number come from the full Customer record and overwrite whatever values the
            // link already held.
            Customer cust = new Customer(contact.getCustomerLink().getID());
            genericLoadInfo(cust);
            contact.getCustomerLink().setName(cust.getName());
            contact.getCustomerLink().setCustomerNumber(cust.getNumber());
        }
        loadRouteInfo(contact);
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
        // Notes are loaded as a list keyed by the contact ID and replace any list already on the
        // contact.
        contact.setFollowUpNotesList(genericLoadAll(contact.getID(), ContactFollowUpNote.class));
        if (AppServer.getInstance().hasModule(ABSModules.TELESERVICES)) {
            contact.setContactTeleservices(new ContactTeleservices(contact.getID()));
            genericLoadInfo(contact.getContactTeleservices());
        }
    }

    /**
     * Resolves route, driving day, district, driver and route manager for the contact's stop in
     * the session language, and returns at once when there is no contact or no stop. Each result
     * row replaces the stop's route control, so the last row wins. Errors go to
     * ExceptionHandlerServer, and the contact keeps whatever had been set before the failure.
     */
    private void loadRouteInfo(Contact contact) throws ServerArchipelException {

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
            stmtForRoute.setLong(2, getSession().getCurrentLanguage().getID());

            rsForRoute = stmtForRoute.executeQuery();

            while (rsForRoute.next()) {
                contact.getStop().setRouteControl(new RouteControl());
                contact.getStop().getRouteControl().setRoute(new Route(rsForRoute.getLong(1)));
                contact.getStop().getRouteControl().getRoute().setRouteNumber(rsForRoute.getInt(2));
                contact.getStop().getRouteControl().getRoute().setDescription(rsForRoute.getString(3));
                contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day());
                contact.getStop().getRouteControl().getRoute().getDrivingDay().
                        addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rsForRoute.getString(4)));
                contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(rsForRoute.getLong(5)));
                contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rsForRoute.getString(6));
                contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rsForRoute.getString(7));
                contact.getStop().getRouteControl().getRoute().setDriver(new Employee(rsForRoute.getLong(8)));
                contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rsForRoute.getLong(9));
                contact.getStop().getRouteControl().getRoute().getDriver().setName(rsForRoute.getString(10));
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
     * Binds every CONTACT column for CREATE (createOperation true) or STORE, in their placeholder
     * order, then executes. On create it draws the next CONTACT ID, binds it first, writes it to
     * the object and returns it. On store it returns 0 and binds the contact ID last for the
     * WHERE. A store that updates no row throws NO_DATA_FOUND.
     */
    public long createOrStore(PreparedStatement ps, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        Contact contact = (Contact) po;
        int i = 1;

        if (createOperation) {
            // The new ID is taken from getTableNextID for the CONTACT table on the current
            // transaction's connection and written back to the object before any other column is
            // bound.
            id = getTableNextID(Transaction.getConnection(), "CONTACT");
            ps.setLong(i++, id);
            po.setID(id);
        }
        // Customer link, business unit, category and creator are dereferenced without null checks,
        // so both create and store require them.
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
        // This binds the status after the teleservices adjustment above, so a status 6 request is
        // written as 3.
        ps.setInt(i++, contact.getStatus());
        ps.setInt(i++, contact.getPriority());
        ps.setLong(i++, contact.getCreatedByUser().getID());
        ps.setString(i++, contact.getCreatedByUser().getName());
        // A missing date is written as ABSDateUtils.getABSMaxTimestamp(). The same substitution
        // applies to every lifecycle date below, so this method never writes NULL into those date
        // columns.
        ps.setTimestamp(i++,
                contact.getNewDate() != null ? contact.getNewDate() : ABSDateUtils.getABSMaxTimestamp());
        // Each lifecycle user is written as an ID and name pair. A missing user gets two NULLs so
        // that the placeholder count stays the same.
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

        // Booleans are stored as the strings Y and N; the readers compare against "Y".
        ps.setString(i++, (contact.isFollowUpByRoute() ? "Y" : "N"));
        ps.setInt(i++, contact.getBlockDepartureOnStop());
        ps.setInt(i++, contact.getCheckBeforeRouteStart());
        // A person counts as set only when its ID is above -1. Otherwise the ID column is NULL,
        // and the name column holds the contact's free-text person name on teleservices installs
        // and NULL elsewhere, which mirrors the way loadInfo reads it back.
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

        // The follow-up notes column is regenerated from the contact before binding, so the stored
        // text follows the contact's current notes rather than the text that was loaded.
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
        // With CONTACT_ID first on create, SYSTEMUSER_ID and TIMESTAMP are placeholders 43 and 44.
        // On store they are 42 and 43, and the contact ID follows as 44.
        ps.setLong(i++, sysUserID);

        java.sql.Timestamp tsys = new java.sql.Timestamp(System.currentTimeMillis());
        ps.setTimestamp(i++, tsys);
        if (!createOperation) {
            ps.setLong(i, contact.getID());
        }
        int rows = ps.executeUpdate();
        // Only a store can affect zero rows, for example when the contact was deleted meanwhile; a
        // create that inserts nothing raises its own SQL error instead.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * Shares createOrStore with store; create also returns the newly drawn ID.
     */
    @Override
    public long create(PreparedStatement ps, Contact po, long sysUserID) throws Exception {
        return createOrStore(ps, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement ps, Contact po, long sysUserID) throws Exception {
        createOrStore(ps, po, sysUserID, false);
    }

    /**
     * Maps a grid property name to the SQL expression used in criteria and sorting. Most names map
     * to plain columns, while several delegate to getDBColumnNameByIndex so that both stay in
     * step. Names that are not handled throw IllegalArgumentException.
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
            // Index 5 depends on the teleservices module: the name stored on the contact, or the
            // name from CONTACTPERSON.
            return getDBColumnNameByIndex(5);
        } else if (property.equals("createdByUserName")) {
            return "CONTACT.CREATEDBYUSERNAME";
        } else if (property.equals("code")) {
            return "CONTACTCATEGORY.CODE";
        } else if (property.equals("category_description")) {
            // Unlike the index form, the language ID is concatenated into the text, so filtering
            // on this property adds no bind variable.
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
            // ROUTE, DAY, DISTRICT, E and RM exist only when dynamicGetCollection adds their
            // joins. isRouteJoinNeeded and the per-table checks look for conditions on these
            // property names for that reason.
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
            // The three-argument form receives the language as a string, so this expression needs
            // no language bind either.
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
     * Returns three counts for contacts created by the user, in status order 1, 2, 3, each staying
     * 0 when no row reports that status. Each branch of the UNION ALL groups a single status, so
     * at most one row comes back per status.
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
            stmt.setLong(1, systemUserID);
            stmt.setLong(2, systemUserID);
            rs = stmt.executeQuery();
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

	/**
	 * Maps a grid column index, 0 to 48 as read by readVariableColumns, to the SQL expression that
	 * produces it; any other index gives an empty string. Several entries rely on aliases that
	 * dynamicGetCollection joins only on demand: ROUTE and DAY_DESC for 20 to 22, district, e and
	 * rm for 23 to 28, su for 34 and RS for 48.
	 */
	@Override
	public String getDBColumnNameByIndex(int index) {
		switch (index) {

		case 30:
			// The two-argument description sub-select contains a language placeholder, which
			// dynamicGetCollection binds when index 8, 30 or 32 is visible.
			return getCFsDescriptionSubSelect("CONTACT.CONTACTCAUSE_ID", "CONTACTCAUSE");

		case 32:
			return getCFsDescriptionSubSelect("CONTACT.CONTACTRESOLUTION_ID", "CONTACTRESOLUTION");

		case 29:
			return "(SELECT CONTACTCAUSE.CODE" + "   FROM CONTACTCAUSE" + "   WHERE CONTACT.CONTACTCAUSE_ID = CONTACTCAUSE.CONTACTCAUSE_ID) ";

		case 31:
			return "(SELECT CONTACTRESOLUTION.CODE" + "           FROM CONTACTRESOLUTION"
					+ "          WHERE CONTACT.CONTACTRESOLUTION_ID = CONTACTRESOLUTION.CONTACTRESOLUTION_ID)";

		case 33:
			// A correlated sub-select, so the creator's full name needs no SYSTEMUSER join in the
			// main query.
			return "(SELECT CUSER.FULLNAME FROM SYSTEMUSER CUSER WHERE CUSER.SYSTEMUSER_ID = CONTACT.CREATEDBYUSER_ID)";

		case 17:
			return "CONTACT.TIMESTAMP";

		case 0:
			return "CONTACT.NEWDATE";

		case 4:
			return " (SELECT CUST.NAME" + "     FROM CUSTOMER_LINK CUST"
					+ "    WHERE CUST.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID )";

		case 3:
			return "(SELECT CUST.CUSTOMERNUMBER" + "     FROM CUSTOMER_LINK CUST"
					+ "    WHERE CUST.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID)";

		case 34:
			// su is the SYSTEMUSER alias that dynamicGetCollection always joins on
			// FOLLOWUPBYUSER_ID.
			return "su.fullname";

		case 10:
			return "CONTACT.INPROGRESSDATE";

		case 11:
			return "CONTACT.CLOSEDATE";

		case 7:
			return "CONTACTCATEGORY.CODE";

		case 8:
			return getCFsDescriptionSubSelect("CONTACTCATEGORY.CONTACTCATEGORY_ID", "CONTACTCATEGORY");

		case 9:
			return "CONTACT.FOLLOWUPDATE";

		case 1:
			return "CONTACT.CALLNUMBER";

		case 13:
			return "(select DEPARTMENT_LINK.DEPARTMENTNUMBER" + "  from DEPARTMENT_LINK"
					+ "  where CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID)";

		case 14:
			return "(select DEPARTMENT_LINK.DESCRIPTION" + "   from DEPARTMENT_LINK"
					+ "   where CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID)";

		case 15:
			return "(SELECT BU.CODE" + "     FROM BUSINESSUNIT BU" + "    WHERE BU.BUSINESSUNIT_ID = CONTACT.BUSINESSUNIT_ID)";

		case 2:
			return "CONTACT.STATUS";

		case 16:
			return "CONTACT.SYSTEMUSER_ID";

		case 35:
			return "CONTACT.REVIEWEDBYUSERNAME";

		case 36:
			return "CONTACT.REVIEWDATE";

		case 37:
			return "(SELECT CUSER.FULLNAME " + "\t\tFROM SYSTEMUSER CUSER "
					+ "\t WHERE CUSER.SYSTEMUSER_ID = CONTACT.REVIEWEDBYUSER_ID)";

		case 38:
			return "CONTACT.COMPLETEDBYUSERNAME";

		case 40:
			return "(SELECT CUSER.FULLNAME " + "\t\tFROM SYSTEMUSER CUSER "
					+ "\t WHERE CUSER.SYSTEMUSER_ID = CONTACT.COMPLETEDBYUSER_ID)";

		case 39:
			return "CONTACT.COMPLETEDDATE";

		case 42:
			return "(SELECT CUSER.FULLNAME " + "\t\tFROM SYSTEMUSER CUSER "
					+ "\t WHERE CUSER.SYSTEMUSER_ID = CONTACT.INPROGRESSBYUSER_ID)";

		case 41:
			return "CONTACT.INPROGRESSBYUSERNAME";

		case 44:
			return "(SELECT CUSER.FULLNAME " + "\t\tFROM SYSTEMUSER CUSER "
					+ "\t WHERE CUSER.SYSTEMUSER_ID = CONTACT.CLOSEDBYUSER_ID)";

		case 43:
			return "CONTACT.CLOSEDBYUSERNAME";

		case 6:
			return "CONTACT.CREATEDBYUSERNAME";

		case 5:
			// With teleservices the name stored on the contact is shown, because such contacts can
			// carry a free-text person without a CONTACTPERSON row.
			return AppServer.getInstance().hasModule(ABSModules.TELESERVICES) ? "CONTACT.CONTACTPERSONNAME\r\n" : "(select CP.NAME\r\n"
					+ "  from CONTACTPERSON CP\r\n" + " where CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID\r\n" + ")";

		case 18:
			return "CONTACT.SHOWONROUTELIST";

		case 12:
			return "CONTACT.FOLLOWUPBYUSERNAME";

		case 45:
			return "CONTACT.BLOCKDEPARTUREONSTOP";

		case 46:
			return "CONTACT.CHECKBEFOREROUTESTART";

		case 19:
			return "CONTACT.PRIORITY";

		case 47:
			return "CONTACT.FOLLOWUPBYROUTE";

		case 23:
			return "district.code";

		case 24:
			return "district.description";

		case 25:
			return "e.employeenumber";

		case 26:
			return "e.name";

		case 27:
			return "rm.employeenumber";

		case 28:
			return "rm.name";

		case 20:
			return "ROUTE.ROUTENUMBER";

		case 21:
			return "ROUTE.DESCRIPTION";

		case 22:
			return "DAY_DESC.Description";

		case 48:
			// Same windowed expression as in LOAD. It depends on the ROUTESTOP alias RS, which
			// dynamicGetCollection always joins with active stops only.
			return "(case\r\n" + "  when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID)) OVER(partition by CONTACT_ID) > 1 then\r\n"
					+ "   '<Multiple>'\r\n" + "  else\r\n" + "   GETROUTESTOPCODE(RS.ROUTESTOP_ID)\r\n" + "   end) ";
		}

		return "";
	}

	// The route tables are needed when a route related column is shown or used in the selection criteria.
	public boolean isRouteJoinNeeded(boolean columns[], boolean extraColumns[], SelectionCriteria sc) {

		// Route columns are 20 to 28, and the extra route, day, district, driver and route-manager
		// ID columns are 6 to 10. If any of them is visible, the ROUTE join is needed.
		if (extraColumns[8]

				|| columns[23] || columns[24]

				|| extraColumns[9]

				|| columns[25] || columns[26]

				|| extraColumns[10]

				|| columns[27] || columns[28]

				|| columns[22]

				|| extraColumns[7] || extraColumns[6]

				|| columns[20] || columns[21])
			return true;

		// Otherwise the join is still needed when a criteria condition filters on a route-side
		// property, because getDBColumnByProperty maps these names to ROUTE, DAY, DISTRICT, E or
		// RM columns.
		return isColumnUsedForSelectionCriteria(sc, "drivingDay") || isColumnUsedForSelectionCriteria(sc, "routemanagerNumber")
				|| isColumnUsedForSelectionCriteria(sc, "routemanagerName") || isColumnUsedForSelectionCriteria(sc, "driverName")
				|| isColumnUsedForSelectionCriteria(sc, "driverNumber") || isColumnUsedForSelectionCriteria(sc, "districtCode")
				|| isColumnUsedForSelectionCriteria(sc, "districtDescription") || isColumnUsedForSelectionCriteria(sc, "routenumber")
				|| isColumnUsedForSelectionCriteria(sc, "routeDescription");
	}

	/**
	 * Only checks that a condition exists for the field and ignores its value; a null criteria
	 * counts as having no condition.
	 */
	public boolean isColumnUsedForSelectionCriteria(SelectionCriteria sc, String columnValue) {

		if (sc != null) {
			SelectionCriteria.ConditionObject co = sc.getConditionForField(columnValue);
			if (co != null)
				return true;

		}

		return false;
	}

  /**
   * Serves the paged contact grid. It builds FROM and joins from the visible columns and
   * conditions, turns pseudo-conditions into extra WHERE text, and lets prepareDynamicSql produce
   * either a count (begin row 0) or the column query. Placeholders are bound in text order, and
   * each row is read through readFixedColumns, readVariableExtraColumns and readVariableColumns.
   * For a count the result is a one-element list holding the Long.
   */
  @Override
  public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    PreparedStatement stmtForRoute = null;
    ResultSet rs = null;
    ResultSet rsForRoute = null;
    ArrayList al = null;
    try {
      // 49 grid columns, indices 0 to 48, matching getDBColumnNameByIndex and readVariableColumns.
      boolean columns[] = getVisibleColumns(sc, 49);
      boolean extraColumns[] = getVisibleAdditionalColumns(sc);
      boolean[] orderedColumns = getOrdereredColumns(sc, 49);
      String sqlStatement = " FROM CONTACT ";

      // The joins are nested: STOP, then ROUTECONTROL, then ROUTE, then district, driver, manager
      // and day. A deeper join is added only inside the one it depends on, and all of them are
      // outer joins so that contacts without a stop stay in the result.
      if (isStopJoinNeeded(sc, columns, extraColumns)) {
        sqlStatement += "  left outer join STOP STOP on CONTACT.STOP_ID = STOP.STOP_ID ";

        if (isRouteControlJoinNeeded(sc, columns, extraColumns)) {
          sqlStatement += "  left outer join ROUTECONTROL RC on STOP.ROUTECONTROL_ID = RC.ROUTECONTROL_ID ";

          if (isRouteJoinNeeded(columns, extraColumns, sc)) {
            sqlStatement += "  left outer join ROUTE ROUTE on RC.ROUTE_ID = ROUTE.ROUTE_ID ";
            if (isDistrictJoinNeeded(sc, columns, extraColumns)) {
              sqlStatement += "  left outer join district DISTRICT on ROUTE.DISTRICT_ID = DISTRICT.DISTRICT_ID ";
            }

            if (isDriverEmployeeJoinNeeded(sc, columns, extraColumns)) {
              sqlStatement += "  left outer join EMPLOYEE E on ROUTE.DRIVER_ID = E.EMPLOYEE_ID ";
            }
            if (isRouteManagerEmployeeJoinNeeded(sc, columns, extraColumns)) {
              sqlStatement += "  left outer join EMPLOYEE RM on RM.EMPLOYEE_ID = ROUTE.ROUTEMANAGER_ID ";
            }

            if (isDayJoinNeeded(sc, columns, extraColumns)) {
              sqlStatement += "  left outer join DAY on ROUTE.DRIVINGDAY_ID = DAY.DAY_ID ";

              if (isDayDescJoinNeeded(sc, columns)) {
                // This placeholder is the language for DAY_DESC. It is bound after the select-list
                // language placeholders, under the same condition (column 22 or a drivingDay
                // filter).
                sqlStatement +=
                  "  left outer join DAY_DESC on DAY.DAY_ID = DAY_DESC.DAY_ID                and DAY_DESC.LANGUAGE_ID = ? ";
              }
            }
          }
        }
      }

      // Always joined because the fixed columns include the follow-up user's employee e-mail and
      // column 34 refers to su.
      sqlStatement += " left outer join SYSTEMUSER SU on SU.SYSTEMUSER_ID = CONTACT.FOLLOWUPBYUSER_ID ";
      sqlStatement += " left outer join EMPLOYEE FOLLOWBY_EMPL on SU.EMPLOYEE_ID = FOLLOWBY_EMPL.EMPLOYEE_ID ";

      // Always joined so that column 48's route stop code has RS available. It can repeat a
      // contact once per active route stop, which is why the fixed columns start with distinct and
      // the count uses count(distinct).
      sqlStatement += " left outer join ROUTESTOP RS on (RS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID and RS.DATEINACTIVE > sysdate) "+
                      " left outer join ROUTE R on RS.ROUTE_ID = R.ROUTE_ID ";
      
      // An inner join, added only when a category column or a category condition needs
      // CONTACTCATEGORY.
      if (columns[7] || columns[8] ||
          isColumnUsedForSelectionCriteria(sc, "code") ||
          isColumnUsedForSelectionCriteria(sc, "category_description")) {
        sqlStatement +=
          " join CONTACTCATEGORY \t\ton CONTACT.CONTACTCATEGORY_ID = CONTACTCATEGORY.CONTACTCATEGORY_ID ";
      }

      if (isColumnUsedForSelectionCriteria(sc, "bu_code")) {
        sqlStatement +=
          " join BUSINESSUNIT    on CONTACT.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID ";
      }

      if (isColumnUsedForSelectionCriteria(sc, "name") ||
            isColumnUsedForSelectionCriteria(sc, "customerNumber")) {
          sqlStatement += " join CUSTOMER_LINK \t\ton CONTACT.CUSTOMER_LINK_ID = CUSTOMER_LINK.CUSTOMER_LINK_ID ";
        }

      if (isColumnUsedForSelectionCriteria(sc, "departmentNumber") ||
          isColumnUsedForSelectionCriteria(sc, "description")) {
        sqlStatement +=
          " join DEPARTMENT_LINK \t\ton CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID ";
      }


      // Every pseudo-condition is read and removed before getSQLWhere runs, so none of them
      // becomes a column filter; -1 means the condition was not given.
      long userID = -1;
      long masterContactID = -1;
      boolean calledFromContactMonitor = false;
      
      long depotId = -1;
      long routeNumber = -1;
      long allRoutes = -1;
      long businessUnitId = -1;
      long customerId = -1;
      int filterFollowUpMessage = -1;
      int filterNotification = -1;
      int statusNew = -1;
      int statusOverdue = -1;
      int statusInProgress = -1;
      int statusCompleted = -1;
      int statusReviewed = -1;
      int statusClosed = -1;
      int createdByMe = -1;
      
      if (sc != null) {
        userID = sc.getLongValueAndRemoveCondition("USERID_OR_CONDITION");
        masterContactID = sc.getLongValueAndRemoveCondition("MASTER_CONTACT");
        calledFromContactMonitor = sc.getBooleanValueAndRemoveCondition("FILTER_CONTACT_MONITOR");
        depotId = sc.getLongValueAndRemoveCondition("FILTER_ON_DEPOT");
        routeNumber = sc.getLongValueAndRemoveCondition("FILTER_ON_ROUTE");
        allRoutes = sc.getLongValueAndRemoveCondition("FILTER_ALL_ROUTES");
        businessUnitId = sc.getLongValueAndRemoveCondition("FILTER_ON_BUSINESS_UNIT");
        customerId = sc.getLongValueAndRemoveCondition("FILTER_ON_CUSTOMER");
        filterFollowUpMessage = sc.getIntValueAndRemoveCondition("FILTER_FOLLOW_UP_MESSAGE");
        filterNotification = sc.getIntValueAndRemoveCondition("FILTER_NOTIFICATION");
        statusNew = sc.getIntValueAndRemoveCondition("FILTER_STATUS_NEW");
        statusOverdue = sc.getIntValueAndRemoveCondition("FILTER_STATUS_OVERDUE");
        statusInProgress = sc.getIntValueAndRemoveCondition("FILTER_STATUS_IN_PROGRESS");
        statusCompleted = sc.getIntValueAndRemoveCondition("FILTER_STATUS_COMPLETED");
        statusReviewed = sc.getIntValueAndRemoveCondition("FILTER_STATUS_REVIEW");
        statusClosed = sc.getIntValueAndRemoveCondition("FILTER_STATUS_CLOSED");
        createdByMe = sc.getIntValueAndRemoveCondition("FILTER_CREATED_BY_ME");
      }

      
      // FILTERED_CUSTOMERS is the WITH clause added below. It is joined only when a depot or route
      // narrows the contact monitor.
      if (calledFromContactMonitor && (depotId != -1 || routeNumber != -1)) {
          sqlStatement += " join FILTERED_CUSTOMERS \t  on FILTERED_CUSTOMERS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID ";
      }

      // Find where clause
      String sqlWhere = getSQLWhere(sc);

      // "0 = 0" gives the later " AND ..." additions a valid start when the criteria produce no
      // fragment.
      if (sqlWhere == null) {
        sqlWhere = "0 = 0";
      }
      
      // Without a bu_code filter and outside the contact monitor, the rows are limited to the
      // session's business unit. Its placeholder is bound right after the criteria variables.
      if (!isColumnUsedForSelectionCriteria(sc, "bu_code")) {
        if (!calledFromContactMonitor) {
          sqlWhere += " AND CONTACT.BUSINESSUNIT_ID = ?";
        }
      }
      
      // The master ID is concatenated, so it adds no placeholder; it selects the linked copies of
      // one original contact.
      if (masterContactID != -1) {
        sqlWhere += " AND CONTACT.ORIGINALCONTACT_ID = " + masterContactID;
      }
      
      // Both follow-up filters compare with TRUNC(?), which is bound later to
      // ABSDateUtils.getABSMaxDate(). Follow-up messages are the contacts whose date differs from
      // that maximum, and notifications are those equal to it.
      if (filterFollowUpMessage != -1) { //Filter follow up messages
        sqlWhere += " AND CONTACT.FOLLOWUPDATE != TRUNC(?)";
      }
      
      if (filterNotification != -1) { //Filter notifications
        sqlWhere += " AND CONTACT.FOLLOWUPDATE = TRUNC(?)";
      }
      
      long currentPlantID = getSession().getCurrentBusinessUnit().getPlant().getID();
      
      // In the monitor a specific customer takes priority over a business unit. The unit matches
      // customers whose default or default invoice business unit is the given one.
      if (calledFromContactMonitor) {
        if (customerId != -1) {
          sqlWhere += " AND CONTACT.CUSTOMER_LINK_ID = " + customerId;
        } else if (businessUnitId != -1) {
          sqlWhere += " AND CONTACT.CUSTOMER_LINK_ID in " + 
            " (select C.CUSTOMER_ID " +
            "     from CUSTOMER C " +
            "    where C.DEFAULTBUSINESSUNIT_ID = " + businessUnitId + 
            "       or C.DEFAULTINVOICEBUSINESSUNIT_ID = " + businessUnitId + " )"; 
        }
      }

      // The plant restriction applies in the monitor when all routes are requested or when neither
      // a customer nor a business unit was given. It keeps customers whose default or invoice
      // business unit belongs to the session's plant.
      if (calledFromContactMonitor && (allRoutes != -1 ||
          (customerId == -1 && businessUnitId == -1))) {
        sqlWhere += " AND  CONTACT.CUSTOMER_LINK_ID in " +
          "       (select C.CUSTOMER_ID " +
          "          from CUSTOMER C " +
          "         where C.DEFAULTBUSINESSUNIT_ID in (select BU.BUSINESSUNIT_ID from BUSINESSUNIT BU where BU.PLANT_ID = " + currentPlantID + ") " +
          "            or C.DEFAULTINVOICEBUSINESSUNIT_ID in (select BU.BUSINESSUNIT_ID from BUSINESSUNIT BU where BU.PLANT_ID =  " + currentPlantID + ")) ";
      }

      if (createdByMe != -1) {
        sqlWhere += " AND CONTACT.CREATEDBYUSER_ID =" + getSysUserID(); 
      }
      
      // When new, in progress, completed, reviewed and closed are all checked, no status filter is
      // added. Otherwise the checked statuses become an OR group. Example: new=1 and closed=6
      // checked give " AND ( CONTACT.STATUS = 1 OR  CONTACT.STATUS=6)".
      boolean allStatusesChecked = (statusNew != -1 && statusInProgress != -1 && statusCompleted != -1 && statusReviewed != -1 && statusClosed != -1);
      boolean atLeastOneStatusIsChecked = (statusNew != -1 || statusOverdue != -1 || statusInProgress != -1 || statusCompleted != -1 || statusReviewed != -1 || statusClosed != -1);
      if (!allStatusesChecked && atLeastOneStatusIsChecked) {
        sqlWhere += " AND (";
        int addOr = 0;
        if (statusNew != -1) {
          sqlWhere += " CONTACT.STATUS = " + statusNew;
          addOr++;
        } else if (statusOverdue != -1) {
          int contactFollowUpTime = getSSContactFollowUpTime();
          // A positive CONTACTFOLLOWUPTIME compares with the current time, otherwise with the
          // start of today. With the setting 0, a status 1 contact due earlier today is not
          // overdue; with a positive setting it is once its time has passed.
          sqlWhere += " (CONTACT.STATUS = 1 and CONTACT.FOLLOWUPDATE < " + (contactFollowUpTime > 0 ? "sysdate" : "TRUNC(sysdate)") + ")";
          addOr++;
        }
        if (statusInProgress != -1) {
          sqlWhere = addCheckOnStatus(statusInProgress, sqlWhere, addOr);
          addOr++;
        }
        if (statusCompleted != -1) {
          sqlWhere = addCheckOnStatus(statusCompleted, sqlWhere, addOr);
          addOr++;
        }
        if (statusReviewed != -1) {
          sqlWhere = addCheckOnStatus(statusReviewed, sqlWhere, addOr);
          addOr++;
        }
        if (statusClosed != -1) {
          sqlWhere = addCheckOnStatus(statusClosed, sqlWhere, addOr); 
          addOr++;
        }
        sqlWhere += ")";
      }
      
      // The where text always starts with "0 = 0 AND", so the fragment built above can be appended
      // as is.
      sqlStatement = sqlStatement.concat(" WHERE 0 = 0  AND " + sqlWhere);

      // Fixed columns are read by readFixedColumns in exactly this order. Their teleservices
      // extension must use the same module check as that reader.
      String fixedColumns = "distinct CONTACT.CONTACT_ID, CONTACT.CREATEDBYUSER_ID, FOLLOWBY_EMPL.EMAIL, CONTACT.FOLLOWUPBYUSER_ID";
      
      if (AppServer.getInstance().hasModule(ABSModules.TELESERVICES)) {
          fixedColumns += ", CONTACTEMAIL, CONTACT.CONTACTPHONE";
      }
      
      String sqlToExecute = prepareDynamicSql(sc, sqlStatement, fixedColumns, "CONTACT.CONTACT_ID", this);
  
      // The WITH clause defines FILTERED_CUSTOMERS, which the monitor join refers to. A customer
      // qualifies through a route stop active today or through a stop on a route control driven
      // within the last seven days with stop status 3, or 0 with stop type 4. Depot and route
      // number narrow both branches.
      if (calledFromContactMonitor) {
        String withClause =  
                "with FILTERED_CUSTOMERS as " +
                " (select C.CUSTOMER_ID" + 
                "     from CUSTOMER C" + 
                "    where exists" + 
                " (select 1" + 
                "             from ROUTE R" + 
                "             join ROUTESTOP RS" + 
                "               on R.ROUTE_ID = RS.ROUTE_ID" + 
                "            where RS.CUSTOMER_ID = C.CUSTOMER_ID " +
                (depotId != -1 ? " and R.DEPOT_ID = " + depotId + " " : "") + 
                (routeNumber != -1 ? " and R.ROUTENUMBER = " + routeNumber + " and R.PLANT_ID = " + currentPlantID + " " : "") + 
                "             and RS.DATEINACTIVE >= TRUNC(sysdate)" + 
                "              and RS.DATEACTIVE <= TRUNC(sysdate))" +
                "       or exists " +   
                "   \t\t\t(select 1" + 
                "             from ROUTECONTROL RC" + 
                "             join STOP S" + 
                "               on S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID" + 
                "             join ROUTE R" + 
                "               on R.ROUTE_ID = RC.ROUTE_ID" + 
                "            where S.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
                (depotId != -1 ? " and R.DEPOT_ID = " + depotId + " " : "") + 
                (routeNumber != -1 ? " and R.ROUTENUMBER = " + routeNumber + " and R.PLANT_ID = " + currentPlantID + " " : "") + 
                "             and RC.DRIVINGDATE >= TRUNC(sysdate) - 7 " + 
                "\t\t\t\t\t\t\tand (S.STATUS = 3 or S.STATUS = 0 and S.STOPTYPE = 4 )))";

            // The WITH clause has to come before the SELECT produced by prepareDynamicSql, so it
            // is prepended rather than appended.
            sqlToExecute = withClause + sqlToExecute;
        
      }                                             

      stmt = con.prepareStatement(sqlToExecute);
      int index = 1;

      // A count query has no select-list expressions, so the language placeholders of columns 8,
      // 30 and 32 exist only in a column query.
      if (!isCountSelect(sc)) {
        if (columns[8]) { // category_description
          stmt.setLong(index++, getSession().getCurrentLanguage().getID());
        }
        if (columns[30]) {
          stmt.setLong(index++, getSession().getCurrentLanguage().getID());
        }
        if (columns[32]) {
          stmt.setLong(index++, getSession().getCurrentLanguage().getID());
        }
      }

      if (columns[22] || isColumnUsedForSelectionCriteria(sc, "drivingDay")) { // drivingDay
        stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      }

      if (sqlWhere != null) {
        doBindVariables(index, stmt, sc);
      }
      // Advances past the criteria variables bound by doBindVariables, so that the business-unit
      // placeholder follows them.
      index += sc.getNoOfConditionsUsedToBindVariables();
      if (!isColumnUsedForSelectionCriteria(sc, "bu_code")) {
        if (!calledFromContactMonitor) {
          stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
        }
      }
      int orderedColumnIndex = index;
      // Order-by values are one-based and signed by direction: 9 or -9 means sorting on column 8,
      // the category description, whose sub-select needs the language again at its position in the
      // ORDER BY.
      for (Integer value : sc.getOrderedColumns()) {
        if (!isCountSelect(sc)) {
          if (((value - 1) == 8) || (value < 0) && ((value + 1) == -8)) {
            stmt.setLong(orderedColumnIndex++ + sc.getNoOfConditionsUsedToBindVariables(), getSession().getCurrentLanguage().getID());
          }
        }
      }
      if (!isCountSelect(sc)) {
        if (orderedColumns[9]) {
          stmt.setLong(index++, getSession().getCurrentLanguage().getID());
        }
        if (orderedColumns[31]) {
          stmt.setLong(index++, getSession().getCurrentLanguage().getID());
        }
        if (orderedColumns[33] ) {
          stmt.setLong(index++, getSession().getCurrentLanguage().getID());
        }
      }
      if (filterFollowUpMessage != -1 || filterNotification != -1) {
        stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
      }
      if (!isCountSelect(sc) && (statusNew == -1 && statusOverdue != -1)) {
        stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
      }
      doBindRowLoadVariables(stmt, sc);

      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());

      // The count query returns a single row, which is returned as a one-element list holding the
      // Long.
      if (isCountSelect(sc)) {
        if (rs.next()) {
          al.add(rs.getLong(1));
          return al;
        }
      }
      

      Contact contact;
      // Each row is read in three blocks: fixed columns, visible extra ID columns, then visible
      // grid columns, each block continuing at the index where the previous one stopped.
      while (rs.next()) {
        int idx = 1;
        long id = rs.getLong(idx++);
        contact = new Contact(id);
        idx = readFixedColumns(rs, idx, contact);
        idx = readVariableExtraColumns(rs, extraColumns, idx, contact);
        readVariableColumns(rs, columns, idx, contact);
        al.add(contact);
      }

    }
    catch (SQLException e) {
      // Only SQLException is caught here; both statement pairs are closed in every case.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
      DbUtils.close(rsForRoute, stmtForRoute);
    }
    return al;
  }

  /**
   * Reads the CONTACTFOLLOWUPTIME setting and treats any failure to read it as 0, so overdue
   * filtering falls back to whole days.
   */
  private int getSSContactFollowUpTime() {
    int contactFollowUpTime = 0;
    try {
      contactFollowUpTime = AppServer.getIntSettingValue("CONTACTFOLLOWUPTIME");
    }
    catch (Exception e) {
      contactFollowUpTime = 0;
    }
    return contactFollowUpTime;
  }


  /**
   * Adds one status comparison, preceded by OR unless it is the first term of the group. Example:
   * addOr 1 and status 4 append " OR  CONTACT.STATUS=4".
   */
  private String addCheckOnStatus(int statusReviewed, String sqlWhere, int addOr) {
    sqlWhere += (addOr > 0 ? " OR " : "") + " CONTACT.STATUS=" + statusReviewed;
    return sqlWhere;
  }

  /**
   * The route-control join is needed for the route join or for the visible route-control ID (extra
   * column 5).
   */
  private boolean isRouteControlJoinNeeded(SelectionCriteria sc, boolean[] columns,
        boolean[] extraColumns) {
      return isRouteJoinNeeded(columns, extraColumns, sc) ||
          extraColumns[5];
    }

  /**
   * The stop join is needed whenever route control is needed or the stop ID (extra column 4) is
   * visible.
   */
  private boolean isStopJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return isRouteJoinNeeded(columns, extraColumns, sc) ||
        extraColumns[5] || extraColumns[4];
  }


  /**
   * The DAY_DESC join, and with it its language placeholder, is needed only for the day text in
   * column 22 or a drivingDay filter.
   */
  private boolean isDayDescJoinNeeded(SelectionCriteria sc, boolean[] columns) {
    return columns[22] || isColumnUsedForSelectionCriteria(sc, "drivingDay");
  }

  /**
   * The DAY join is also needed for the day ID in extra column 7, which does not need DAY_DESC.
   */
  private boolean isDayJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return columns[22] || extraColumns[7] ||
        isColumnUsedForSelectionCriteria(sc, "drivingDay");
  }

  /**
   * The route manager is joined as RM for its ID, number or name, whether shown or filtered.
   */
  private boolean isRouteManagerEmployeeJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return extraColumns[10] || columns[27] || columns[28] ||
        isColumnUsedForSelectionCriteria(sc, "routemanagerNumber") ||
        isColumnUsedForSelectionCriteria(sc, "routemanagerName");
  }

  /**
   * The driver is joined as E for its ID, number or name, whether shown or filtered.
   */
  private boolean isDriverEmployeeJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return extraColumns[9] || columns[25] || columns[26] ||
        isColumnUsedForSelectionCriteria(sc, "driverName") ||
        isColumnUsedForSelectionCriteria(sc, "driverNumber");
  }

  /**
   * The district is joined for its ID, code or description, whether shown or filtered.
   */
  private boolean isDistrictJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return extraColumns[8] || columns[23] || columns[24] ||
        isColumnUsedForSelectionCriteria(sc, "districtCode") ||
        isColumnUsedForSelectionCriteria(sc, "districtDescription");
  }

    /**
     * Reads the visible grid columns in index order 0 to 48, starting at idx. Every visible column
     * uses up one result column even when its target object is missing, so later columns keep
     * their place.
     */
    private void readVariableColumns(final ResultSet rs, final boolean[] columns, int idx, final Contact contact) throws SQLException {

        if (columns[0])
            contact.setNewDate(rs.getTimestamp(idx++));

        if (columns[1])
            contact.setCallNumber(rs.getLong(idx++));

        if (columns[2])
            contact.setStatus(rs.getInt(idx++));

        if (columns[3]) {
            // The customer link exists because readFixedColumns creates one with ID -1 and extra
            // column 0 may replace it.
            contact.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
        }

        if (columns[4])
            contact.getCustomerLink().setName(rs.getString(idx++));

        // With teleservices, a contact without a person row gets an ID-less ContactPerson carrying
        // the stored name, as in loadInfo.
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

        // Relies on extra column 1 having created the category; additionalColumnsByRowNum ties
        // that extra column to indices 7 and 8.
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

        // When no department is linked, the value is skipped instead of read so that the index
        // still advances.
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
            // Relies on the business unit created from extra column 3, which the
            // additional-columns table ties to index 15.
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

        // Columns 20 to 28 write into the stop, route control and route chain built from extra
        // columns 4 to 10. A missing stop only skips the value.
        if (columns[20]) {
            if (contact.getStop() != null) {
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

        // Cause and resolution are replaced on every row by placeholders with ID -1, so the codes
        // and descriptions read below always have an object to land on.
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

        // The creator profile always exists because readFixedColumns creates it from the fixed
        // CREATEDBYUSER_ID column.
        if (columns[33]) {
            contact.getCreatedByUser().setFullName(rs.getString(idx++));
        }

        // The full name is read in every case but kept only when a follow-up user was set.
        if (columns[34]) {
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
     * Reads extra ID columns 0 to 19 in the row order of additionalColumnsByRowNum and returns the
     * next index. The route chain builds on itself: route control (5) needs the stop from 4, route
     * (6) needs route control, and day, district, driver and manager (7 to 10) need the route.
     */
    private int readVariableExtraColumns(final ResultSet rs, final boolean[] extraColumns, int idx, final Contact contact)
            throws SQLException {

        if (extraColumns[0]) {
            // Replaces the placeholder link with ID -1 that readFixedColumns created.
            contact.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
        }

        if (extraColumns[1])
            contact.setContactCategory(new ContactCategory(rs.getLong(idx++)));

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
        
        // Active flag and e-mail (12 and 13) are applied only when this column produced a person.
        if (extraColumns[11]) {
            final long id = rs.getLong(idx++);
            if (rs.wasNull()) {
                contact.setContactPerson(null);
            } else {
                contact.setContactPerson(new ContactPerson(id));
            }
        }
        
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
        
        // Replaces the creator profile from the fixed columns with one built from this column's
        // ID.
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
     * Reads the fixed columns that follow CONTACT_ID: creator, follow-up employee e-mail,
     * follow-up user ID and, with teleservices, contact e-mail and phone. It also gives every
     * contact a CustomerLink with ID -1 for later columns to fill. The teleservices check must
     * match the one that adds the two columns in dynamicGetCollection.
     */
    private int readFixedColumns(final ResultSet rs, int idx, final Contact contact) throws SQLException {

        contact.setCreatedByUser(new SysUserProfile(rs.getLong(idx++)));
        contact.setCustomerLink(new CustomerLink(-1));

        // A non-null e-mail creates a follow-up profile with ID -1 holding a placeholder Employee,
        // so that the address has somewhere to go.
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

        // A count uses count(distinct ID) because the joins, such as ROUTESTOP, can repeat a
        // contact. It has no select-list columns, which is why column language placeholders are
        // skipped for counts.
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
        // Wraps the single stop in a list so that both entry points share one UPDATE.
        final ArrayList<Stop> stopList = new ArrayList<>();
        stopList.add(new Stop(stopID));
        updateContactForCancelStop(stopList);
    }
    
    
	@Override
    public void updateContactForCancelStop(final ArrayList stopList) throws ServerArchipelException {
        if (stopList == null || stopList.isEmpty()) {
            return;
        }

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement =
                "UPDATE CONTACT " +
                "SET " +            
                "STOP_ID     = NULL, " +
                "SYSTEMUSER_ID   = ?, " +              
                "TIMESTAMP       = ? " +                    
                "WHERE STOP_ID  in (" + getParams(stopList.size()) + ")";

            // Writer and time take placeholders 1 and 2, so the stop IDs start at 3. Example: two
            // stops bind placeholders 3 and 4.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, this.getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));                        

            for (int i = 0; i < stopList.size(); i++) {
                stmt.setLong(i+3, ((Stop)stopList.get(i)).getID());
            }
  
            stmt.executeUpdate();
            
            
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * After a store this method exports the customer, saves the notes list and looks for the
     * newest note when one was added. That note goes to the teleservices export. The contact's
     * sync rows are then cleared, and sync requests are created when a note was added, the default
     * follow-up date changed or a close was requested.
     */
    @Override
    protected void actionsAfterStorePO(final Contact obj) throws ServerArchipelException {
        this.exportCustomerAxaptaDK(obj);
        genericStoreAll(obj.getID(), obj.getFollowUpNotesList());
        Optional<ContactFollowUpNote> cfn = Optional.empty();
        if (obj.isNewFollowUpNoteAdded()) {
            // Sorts by creation timestamp in descending order and keeps the first, so cfn holds
            // the newest note.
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

        // isRequestedStatusClosed is set by createOrStore when a teleservices contact in status 6
        // is stored as 3.
        if (AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTFIREBASE) &&
                (!cfn.isEmpty() || obj.isDefaultFollowUpDateChanged() || obj.isRequestedStatusClosed())) {
            this.pdRouteAssistantSyncRequest.createSyncRequestsForContactUpdate(obj);
        }
    }

    /**
     * After a create this method exports the customer, creates the linked copies for extra
     * customers, saves the notes and, with both route-assistant modules, creates sync requests.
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
     * Creates one copy of the contact per linked extra customer. Each copy gets a new ID, its own
     * call number, that customer and business unit, a link back to the original and no person,
     * department or notes. The copy's link list is emptied, so the copy carries no extra customers
     * of its own.
     */
    private void createLinkedContacts(final Contact obj) throws ServerArchipelException {
        for (final LinkContactExtraCustomers customer : obj.getLinkContactCustomerList()) {
            final Contact c = (Contact) obj.makeCopy();
            c.setID(-1);
            c.setFollowUpDate(getFollowUpDateForLinkedContact(obj, customer, c));
            // The call number comes from a per-business-unit sequence named after the unit code.
            // Example: a unit with code ABC uses SEQ_CONTACTMGR_ABC.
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
     * Picks the follow-up date of a linked copy. An explicitly changed default date or an assigned
     * follow-up user keeps the original's date, and a missing date becomes the maximum timestamp.
     * Otherwise the date is the customer's next delivery date, or today when none is found, at the
     * copy's follow-up time of day.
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
                // Any failure of the delivery-date lookup is treated as no date, which leads to
                // the today fallback.
                nextDeliveryDate = this.contractService.getNextDeliveryDateWithinTrans(
                        new Date(System.currentTimeMillis()), customer.getCustomerID(), -1, -1, true, false, 0, -2);
            } catch (final Exception ex) {
                nextDeliveryDate = null;
            }
            // Only the time of day of the copied follow-up date is kept. Example: a follow-up at
            // 14:30 and a next delivery three days ahead give that delivery day at 14:30.
            final Time time = Time.valueOf(linkedContact.getFollowUpDate().toLocalDateTime().toLocalTime());
            followUpDate = nextDeliveryDate != null && nextDeliveryDate != ABSDateUtils.getABSMaxDate() ? ABSDateUtils
                    .getSQLTimestamp(nextDeliveryDate, time) : ABSDateUtils.getSQLTimestamp(
                    new Date(System.currentTimeMillis()), time);
        }
        return followUpDate;
    }  
        
    /**
     * Loads the contact's customer in full and passes it with the contact to the customer
     * persistence export.
     */
    private void exportCustomerAxaptaDK(final PersistentObject obj) throws ServerArchipelException {
        final Contact contact = (Contact) obj;
        final Customer customer = new Customer(contact.getCustomerLink().getID());
        genericLoad(customer);
        this.pdCustomer.export_AxaptaDK(customer, contact);
    }

	/**
	 * Moves the contacts connected to a SystemUser to another SystemUser
	 * 
	 */
	@Override
	public void updateContactsForReassign(ReassignContacts reassignContacts,
			long fromSystemUserID, long toSystemUserID, long customerID, 
			long contactCategoryID, boolean isStatusNew, 
			boolean isStatusFollowUp, boolean isStatusInProgress,
			boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow, 
			boolean canCommit) throws ServerArchipelException {
		// Lists every contact created by, in progress by or followed up by the source user,
		// restricted by the optional customer, category, status and priority filters. Each contact
		// the target user may access is reassigned, and one fixed-width report line per contact
		// goes to reassignContacts. Per contact, only the user roles the source user actually held
		// are moved.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt2 = null;
		ResultSet rs = null;
		String sqlStatement = null;
		String line = "";
		long noOfErrors = 0;
		long totalContacts = 0;
		int index;
		try {
			// Fixed-width header
			String msg = ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgCall"), 15, ' ') + " " +
					ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgDate"), 15, ' ') + " " +
					ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgCustomer"), 50, ' ') + " " +
		  			ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgStatus"), 15, ' ') + " " +
					ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgMessage"), 30, ' ');
			// A dashed rule under the header spans 120 characters, the sum of the header widths
			// plus separators.
			reassignContacts.showMessage(msg);
			reassignContacts.showMessage(ABSStringUtils.rightPad("", 120, '-'));
			String toUserName = AppServer.getInstance().getSysUserName(toSystemUserID);
			// The BU column is the target user's access check. It is the smallest business unit in
			// the target user's group that equals the contact's business unit, so it is NULL when
			// the group does not include that unit.
			sqlStatement = "SELECT CONTACT.CONTACT_ID, " + 
					"CONTACT.CREATEDBYUSER_ID, " +
					"CONTACT.INPROGRESSBYUSER_ID, " +
					"CONTACT.FOLLOWUPBYUSER_ID, " +
					"CONTACT.CALLNUMBER, CONTACT.STATUS, " +
					"CONTACT.NEWDATE, CONTACT.FOLLOWUPDATE, CONTACT.INPROGRESSDATE, " +
					"CUSTOMER_LINK.CUSTOMERNUMBER, CUSTOMER_LINK.NAME, " +
					"(SELECT MIN(BUG.BUSINESSUNIT_ID) FROM BUSINESSUNITSPERUSERGROUP BUG, SYSTEMUSER SYSU " +
						"WHERE BUG.USERGROUP_ID = SYSU.USERGROUP_ID " +
						"AND SYSU.SYSTEMUSER_ID = ? " +
						"AND BUG.BUSINESSUNIT_ID = CONTACT.BUSINESSUNIT_ID) BU "+
				" FROM CONTACT, CUSTOMER_LINK " +
				" WHERE CONTACT.CUSTOMER_LINK_ID = CUSTOMER_LINK.CUSTOMER_LINK_ID " +
				" AND (CONTACT.CREATEDBYUSER_ID = ? " +
					"OR CONTACT.INPROGRESSBYUSER_ID = ? " +
					"OR CONTACT.FOLLOWUPBYUSER_ID = ?) ";
			// Optional filters are appended in a fixed order (customer, category, statuses,
			// priorities), and the binding below must follow the same order.
			if (customerID > 0) 
				sqlStatement += " AND CONTACT.CUSTOMER_LINK_ID = ? ";
			if (contactCategoryID > 0)
				sqlStatement += " AND CONTACT.CONTACTCATEGORY_ID = ? ";
			int noOfStatus = 0;
			if (isStatusFollowUp)
				noOfStatus++;
			if (isStatusInProgress)
				noOfStatus++;
			if (isStatusNew)
				noOfStatus++;
			// The IN list gets one placeholder per checked status; the values bound are 2 for
			// follow-up, 3 for in progress and 1 for new.
			if (noOfStatus > 0) {
				sqlStatement += " AND CONTACT.STATUS IN " + addMarksInSQLStatement(noOfStatus);
			}
			int noOfPriority = 0;
			if (isPriorityHigh)
				noOfPriority++;
			if (isPriorityMedium)
				noOfPriority++;
			if (isPriorityLow)
				noOfPriority++;
			if (noOfPriority > 0) {
				sqlStatement += " AND CONTACT.PRIORITY IN " + addMarksInSQLStatement(noOfPriority);
			}
			sqlStatement += " ORDER BY CONTACT.CALLNUMBER ";
			stmt2 = con.prepareStatement(sqlStatement);
			index = 1;
			// The target user comes first because the BU sub-select appears in the select list,
			// before the three source-user placeholders in the WHERE.
			stmt2.setLong(index++, toSystemUserID);
			stmt2.setLong(index++, fromSystemUserID);
			stmt2.setLong(index++, fromSystemUserID);
			stmt2.setLong(index++, fromSystemUserID);
			if (customerID > 0) 
				stmt2.setLong(index++, customerID);
			if (contactCategoryID > 0)
				stmt2.setLong(index++, contactCategoryID);
			if (isStatusFollowUp)
				stmt2.setInt(index++, 2);
			if (isStatusInProgress)
				stmt2.setInt(index++, 3);
			if (isStatusNew)
				stmt2.setInt(index++, 1);
			if (isPriorityHigh)
				stmt2.setInt(index++, 3);
			if (isPriorityMedium)
				stmt2.setInt(index++, 2);
			if (isPriorityLow)
				stmt2.setInt(index++, 1);
			rs = stmt2.executeQuery();
			// Dates are printed with a month abbreviation, for example 05-Mar-2021 style
			// day-month-year text.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

			while (rs.next()) {
				index = 1;
				long contactID = rs.getLong(index++);
				long createdByUserID = rs.getLong(index++);
				long inProgressByUserID = rs.getLong(index++);
				long followUpByUserID = rs.getLong(index++);
				String callNumber = rs.getString(index++);
				int status = rs.getInt(index++);
				Date date = null;
				String statusDesc = "";
				// Columns 7-9 are NEWDATE, FOLLOWUPDATE, INPROGRESSDATE; each branch reads only
				// the date for its status and skips the other two so that index lands on column 10
				// (customer number) in every case. A status other than 1, 2 or 3 skips all three
				// and leaves date null.
				if (status == 1) {
					date = rs.getDate(index++);
					statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusNew");
					index++;
					index++;
				} else if (status == 2) {
					index++;
					date = rs.getDate(index++);
					statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusFollowUp");
					index++;
				} else if (status == 3) {
					index++;
					index++;
					date = rs.getDate(index++);
					statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusInProgress");
				} else {
					index += 3;
				}
				// The customer number (width 10) and name (width 40) fill the same 50 characters
				// as the customer header.
				String customerNumber = rs.getString(index++);
				String customerName = rs.getString(index++);
				line = ABSStringUtils.rightPad(callNumber, 15, ' ') + ABSStringUtils.rightPad(date != null ? dateFormat.format(date) : "", 15, ' ') +
						ABSStringUtils.rightPad(customerNumber, 10, ' ') + ABSStringUtils.rightPad(customerName, 40, ' ') +
						ABSStringUtils.rightPad(statusDesc, 15, ' ');
				// read only to check with wasNull whether the target user may access the contact's business unit
				rs.getLong(index++);
				if (rs.wasNull()) {
					line = line + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgErrorContactBU"), 30, ' ');
					noOfErrors++;
				} else {
					totalContacts++;
					boolean createdBy =  false;
					boolean followUpBy = false;
					boolean inProgressBy = false;
					if (createdByUserID == fromSystemUserID)
						createdBy = true;
					if (followUpByUserID == fromSystemUserID)
						followUpBy = true;
					if (inProgressByUserID == fromSystemUserID)
						inProgressBy = true;
					// Example: a contact created by and followed up by the source user, but in
					// progress with someone else, moves only its creator and follow-up columns.
					updateContactSetUserBy(contactID, toSystemUserID, toUserName, createdBy, followUpBy, inProgressBy);
					// The update is issued in both cases; canCommit only decides whether the line
					// reports OK or a test run.
					if (canCommit)
						line = line + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgOK"), 5, ' ');
					else
						line = line + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgTestRun"), 20, ' ');
				}
				reassignContacts.showMessage(line);
			}
			// totalContacts counts only contacts that passed the business-unit check, so a run
			// where every contact fails prints msgNoLines instead of the totals.
			if (totalContacts > 0) {
				reassignContacts.showMessage(ABSStringUtils.rightPad("", 120, '-'));
				reassignContacts.showMessage(getResourceBundle("ReassignContacts_Res").getString("msgTotalContacts") + ": " + totalContacts);
				reassignContacts.showMessage(getResourceBundle("ReassignContacts_Res").getString("msgTotalErrors") + ": " + noOfErrors);
			} else
				reassignContacts.showMessage(getResourceBundle("ReassignContacts_Res").getString("msgNoLines"));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt2);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}//update contacts for reassign by systemuser

	/**
	 * Updates the createdByUser, inProgressByUser, followupByUser for those which are affected 
	 * 
	 * @param contactID
	 * @param toSystemUserID
	 * @param toUserName
	 * @param createdBy
	 * @param followUpBy
	 * @param inProgressBy
	 * @throws ServerArchipelException
	 */
	public void updateContactSetUserBy(long contactID, long toSystemUserID,
			String toUserName, boolean createdBy, boolean followUpBy,
			boolean inProgressBy) throws ServerArchipelException {
		// Builds the SET list from the flagged roles only, then always sets TIMESTAMP and binds in
		// the same order. Example: createdBy and followUpBy true give id, name, id, name,
		// timestamp and contact ID, six placeholders. With no flag set, only the timestamp
		// changes.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index;
		String sqlUpdate;
		try {
			sqlUpdate = "UPDATE CONTACT C SET ";
			if (createdBy)
				sqlUpdate +=  "C.CREATEDBYUSER_ID = ?, C.CREATEDBYUSERNAME = ?, ";
			if (followUpBy)
				sqlUpdate +=  "C.FOLLOWUPBYUSER_ID = ?, C.FOLLOWUPBYUSERNAME = ?, ";
			if (inProgressBy)
				sqlUpdate +=  "C.INPROGRESSBYUSER_ID = ?, C.INPROGRESSBYUSERNAME = ?, ";
			sqlUpdate += "C.TIMESTAMP = ? WHERE C.CONTACT_ID = ? ";
			stmt = con.prepareStatement(sqlUpdate);
			index = 1;
			if (createdBy) {
				stmt.setLong(index++, toSystemUserID);
				stmt.setString(index++, toUserName);
			}
			if (followUpBy) {
				stmt.setLong(index++, toSystemUserID);
				stmt.setString(index++, toUserName);
			}
			if (inProgressBy) {
				stmt.setLong(index++, toSystemUserID);
				stmt.setString(index++, toUserName);
			}
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contactID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}//updateContactSetUserBy

	/**
	 * Gets if the user has connected contacts
	 * 
	 * @param systemUserID
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException {
		// True when the user is creator, in-progress or follow-up user of any contact not in
		// status 6, the status whose closing columns processAutoCloseContact fills. Errors report
		// false.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try {
			sqlStatement = "SELECT 1 " +
					" FROM CONTACT " +
					" WHERE (CONTACT.CREATEDBYUSER_ID = ? " +
						"OR CONTACT.INPROGRESSBYUSER_ID = ? " +
						"OR CONTACT.FOLLOWUPBYUSER_ID = ?) " +
					" AND CONTACT.STATUS <> ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, systemUserID);
			stmt.setLong(2, systemUserID);
			stmt.setLong(3, systemUserID);
			stmt.setInt(4, 6);
			rs = stmt.executeQuery();
			if (!rs.next())
				return false;
			else
				return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
    } //hasSystemUserConnectedContacts
	
	/**
	 * Get contacts for callNumber and System User
	 * 
	 * @param systemUserID
	 * @return
	 */
	@Override public ArrayList<Contact> getContactForCallNumberAndSystemUser(final long systemUserID, final long userGroupID, final boolean hasContactMgrFullRights )
	throws ServerArchipelException {
		// Returns the contacts of business units in the user group. Without full contact-manager
		// rights only contacts where the user is creator, follow-up, in-progress or closing user
		// are returned. Each ID is then loaded separately through loadInfo.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Contact> al = null;
		try {
			String sqlStatement = "select c.contact_id " +
					" from contact c " +
					" where exists (select 1 from businessunitsperusergroup bupug where bupug.businessunit_id = c.businessunit_id and bupug.usergroup_id = ?) " +
					(hasContactMgrFullRights ? "" : "   and (c.createdbyuser_id = ? or " +
					"         c.followupbyuser_id = ? or " +
					"        c.inprogressbyuser_id = ? or " +
					"         c.closedbyuser_id = ?) " );
					
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, userGroupID);
			if (!hasContactMgrFullRights) {
				stmt.setLong(2, systemUserID);
				stmt.setLong(3, systemUserID);
				stmt.setLong(4, systemUserID);
				stmt.setLong(5, systemUserID);
			}

			rs = stmt.executeQuery();
			al = new ArrayList<Contact>(rs.getFetchSize());
			while (rs.next()) {
				Contact contact = new Contact(rs.getLong(1));
				loadInfo(contact);
				al.add(contact);
			}
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}		
	}
	
    /**
     * Get a contact for the callNumber and businessUnit, if it exists
     * @param callNumber
     * @param businessUnitID
     * @return
     */
    @Override public Contact getContactForCallNumberAndBusinessUnit(final long callNumber, 
    		final long businessUnitID) throws ServerArchipelException {
		// Returns the first contact with that call number in that business unit, fully loaded, or
		// null when there is none or an error occurs.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;		
		try {
			String sqlStatement = "select c.contact_id " +
					" from contact c " +
					" where c.callnumber = ? " +
					" and c.businessunit_id = ? ";
					
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, callNumber);
			stmt.setLong(index, businessUnitID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			} else {
				Contact contact = new Contact(rs.getLong(1));
				loadInfo(contact);
				return contact;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}		
    }
    
    /**
     * Update the contactPerson for the contact, which use as contact 
     * the person which is replaced
     * 
     * @param contactPersonID
     * @param replaceContactPersonID
     * @throws ServerArchipelException
     */
    @Override public void updateContactForReplacedPerson(
    		final long contactPersonID, 
    		final long replaceContactPersonID) throws ServerArchipelException {
		// Points open contacts (status other than 6) from the replaced person to the replacement
		// and copies the replacement's current name into the contact's name column within the same
		// statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement = 
			"update contact c\n" +
			"   set c.contactperson_id  = ?,\n" +
			"       c.contactpersonname = (select cp.name\n" +
			"                                from contactperson cp\n" +
			"                               where cp.contactperson_ID = ?)\n" +
			" where c.contactperson_id = ?\n" +
			"   and status <> ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, replaceContactPersonID);
			stmt.setLong(2, replaceContactPersonID);
			stmt.setLong(3, contactPersonID);
			stmt.setInt(4, 6);			
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}    	
    }
    
	/**
	 * Gets list of contacts to sync to RA
	 * 
	 * @param customerIDList
	 * @param systemUserID
	 * @return list
	 * @throws ServerArchipelException
	 */
	@SuppressWarnings("resource") //done with DbUtils
	@Override
	public List<ContactDTO> getContactsForRA(List<Long> customerIDList, long systemUserID, double raVersion) throws ServerArchipelException {
        // Returns null for a null or empty customer list, whereas getNewContacts returns an empty
        // list in that case. The customer condition comes from the three-argument helper and adds
        // no placeholder, since only the status bound and the route-list flag are bound.
        List<ContactDTO> contactDTOList = null;
        if (customerIDList == null || customerIDList.isEmpty())
            return contactDTOList;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
        	String sqlStatement = "select CO.CONTACT_ID, "       //1
                    + "       CO.CUSTOMER_LINK_ID, " //2
                    + "       CO.CALLNUMBER, "       //3
                    + "       CO.NEWDATE, "          //4
                    + "       CO.PRIORITY, "         //5
                    + "       CO.CONTACTPERSON_ID, " //6
                    + "       CO.CONTACTCATEGORY_ID, "//7
                    + "       CO.CONTACTCAUSE_ID, "  //8
                    + "       CO.CONTACTRESOLUTION_ID," //9
                    + "       CO.CONTACTNOTES, "        //10
                    + "       CO.FOLLOWUPNOTES, "       //11
                    + "       CO.STATUS, "              //12
					+ "		 CO.FOLLOWUPBYUSER_ID, "	//13
					+ "		 CO.FOLLOWUPBYROUTE, "	//14
					+ "		 CO.FOLLOWUPDATE, "		//15
					+ "		 CO.BLOCKDEPARTUREONSTOP, "//16
					+ "		 CO.CHECKBEFOREROUTESTART, "//17
					+ "		 CO.TITLE, "				//18
					+ "		 CO.CONTACTPHONE, "     //19
					+ "       CO.CONTACTPERSONNAME, "//20
					+ " 		 CT.SR_NUMBER "			//21
                    + "  from CONTACT CO  "
                    + "   left join CONTACTTELESERVICES CT "
                    + "   on CO.CONTACT_ID = CT.CONTACT_ID "
                    + "  where CO.STATUS < ? "
                    + "   and CO.SHOWONROUTELIST = ?"
                    + " and "
                    + prepareConditionsForSqlInSplitted("CO.CUSTOMER_LINK_ID", customerIDList, customerIDList.size());

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // Only contacts with a status below 4 that are flagged for the route list are sent.
            stmt.setInt(idx++, 4);
            stmt.setString(idx, "Y");
            rs = stmt.executeQuery();
            contactDTOList = new ArrayList<>();
            while (rs.next()) { // process results one row at a time
            	idx = 1;
            	ContactDTO contactDTO = new ContactDTO();
                contactDTO.setOriginalID(rs.getLong(idx++));
                contactDTO.setCustomerID(rs.getLong(idx++));
                contactDTO.setNumber(rs.getLong(idx++));
				// Dates are converted to the mobile long format for the given route-assistant
				// version.
				contactDTO.setNewDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(idx++, LocalDate.class), MobileAppCode.RA, raVersion));
                contactDTO.setPrioriy(rs.getInt(idx++));
                contactDTO.setContactPerson_ID(rs.getLong(idx++));
                contactDTO.setCategory_ID(rs.getLong(idx++));
                contactDTO.setCause_ID(rs.getLong(idx++));
                contactDTO.setResolution_ID(rs.getLong(idx++));
                contactDTO.setContactNotes(rs.getString(idx++));
                contactDTO.setFollowUpNotes(rs.getString(idx++));
                contactDTO.setStatus(rs.getInt(idx++));
				long followUpByUserID = rs.getLong(idx++);
				boolean isFollowUpByRoute = "Y".equals(rs.getString(idx++));
				// The real follow-up date is sent only when the contact follows up with this user
				// or by route. Otherwise the maximum date is sent, so the app does not treat it as
				// due.
				if (followUpByUserID == systemUserID || isFollowUpByRoute) {
					contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(idx, LocalDate.class), MobileAppCode.RA, raVersion));	
				} else {
					contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(ABSDateUtils.getABSMaxLocalDate(), MobileAppCode.RA, raVersion));				
				}
				// The follow-up date column is consumed here, whichever branch ran, so the next
				// read lands on BLOCKDEPARTUREONSTOP.
				idx++;
				// These two columns are numeric flags; only the value 1 counts as true.
				contactDTO.setBlockDepartureOnStop("1".equals(rs.getString(idx++)));
				contactDTO.setCheckBeforeRouteStart("1".equals(rs.getString(idx++)));
				contactDTO.setTitle(rs.getString(idx++));
				contactDTO.setContactPhone(rs.getString(idx++));
				contactDTO.setContactName(rs.getString(idx++));
				contactDTO.setSrNumber(rs.getString(idx));
				
				// Notes are fetched with one extra query per contact.
				contactDTO.setFollowUpNotesList(pdContactFollowUpNote.getContactFollowUpNotesDTO(contactDTO.getOriginalID(), raVersion));
				
                contactDTOList.add(contactDTO);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return contactDTOList;
		} finally {
			DbUtils.close(rs, stmt);
		}
        return contactDTOList;
    }//getContactsForRA

	@Override
	@SuppressWarnings("resource") //done with DbUtils
	public void createWoOOSContact(long buID, long woID, long custID, long systemUserID) throws ServerArchipelException {
		// Delegates the whole creation to the stored procedure wo_outofservice_contact with
		// business unit, work order, customer and user IDs; failures go to the handler.
		CallableStatement stmt = null;
		try {
			Connection conn = Transaction.getConnection();
			stmt = conn.prepareCall("{call wo_outofservice_contact(?, ?, ?, ?)}");
			int idx = 1;
			stmt.setLong(idx++, buID);
			stmt.setLong(idx++, woID);
			stmt.setLong(idx++, custID);
			stmt.setLong(idx++, systemUserID);
			
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

    @Override
    public List<ContactDetailsForUpdate> getContactsThatWillBeMarkedAsClosed(long plantID) throws ServerArchipelException {
        // Lists contacts of the plant that auto-close would close: status 5, a follow-up date
        // equal to the maximum date or priority 1, and completed more than CONTACTAUTOCLOSEDELAY
        // days ago. Resolution descriptions are in the session language. processAutoCloseContact
        // then closes each entry.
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

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, 5L);
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            stmt.setLong(index++, 1L);
            // The delay is a plant setting in days. Example: 7 keeps contacts whose COMPLETEDDATE
            // is before sysdate minus 7 days.
            stmt.setInt(index++, AppServer.getInstance().getIntSettingValue(new Plant(plantID), "CONTACTAUTOCLOSEDELAY"));
            stmt.setLong(index++, plantID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                index = 1;

                ContactDetailsForUpdate contactDetailsForUpdate = new ContactDetailsForUpdate();
                contactDetailsForUpdate.setContactID(rs.getLong(index++));
                contactDetailsForUpdate.setCallNumber(rs.getLong(index++));
                contactDetailsForUpdate.setCustomerNumber(rs.getLong(index++));
                contactDetailsForUpdate.setCustomerName(rs.getString(index++));
                contactDetailsForUpdate.setDepartmentNumber(rs.getLong(index++));
                contactDetailsForUpdate.setDepartmentDescription(rs.getString(index++));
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

    @Override
    public void processAutoCloseContact(ContactDetailsForUpdate contact) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;

        try {

            // Closes one contact with status 6 and the given user as closing user and last writer,
            // with close date and timestamp from the database clock. The resolution is written
            // only when its ID is positive, and that changes the placeholder count: with a
            // resolution the contact ID is the sixth placeholder, without one the fifth.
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
            stmt.setLong(index++, contact.getContactID());

            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public List<Contact> getLinkedContacts(long contactID) throws ServerArchipelException {
        // Returns the contacts linked to the original, with only their IDs set.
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

    @Override
    public Map<Integer, Integer> getCountersForContactManagerPendingContactsCreatedByCurrentUser() throws ServerArchipelException {
        // Counts the current user's own contacts in statuses 1, 3, 4 and 5 and keys each count by
        // the code from getContactCreatedByMeCodeByStatus. Statuses without contacts are absent
        // from the map, and an error returns null.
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

    @Override
    public Map<Integer, Integer> getCountersForContactManagerPendingContactsLastUpdatedByCurrentUser() throws ServerArchipelException {
        // Same counts as above but keyed by last writer (SYSTEMUSER_ID) instead of creator, with
        // the codes from getContactLastUpdatedByMeCodeByStatus.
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

    @Override
    public int getNoOfOverdueFollowUpByCurrentUser() throws ServerArchipelException {
        // Counts status 1 contacts followed up by the current user whose follow-up day is before
        // today. Contacts whose follow-up date is the maximum date are excluded, so they are never
        // counted as overdue.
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

    @Override
    public int getNoOfOverdueFollowUpCreatedByCurrentUser() throws ServerArchipelException {
        // Same overdue count as above, but for contacts the current user created.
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
     * Maps statuses to counter codes: 1 to 3, 3 to 4, 4 to 5, and anything else, status 5 in the
     * query above, to 6.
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
     * Maps statuses to counter codes: 1 to 7, 3 to 8, 4 to 9, and anything else to 10.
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

    @Override
    public void removeAllLinkedContacts(long contactID) throws ServerArchipelException {
        // Deletes every copy whose ORIGINALCONTACT_ID points to the contact; the original itself
        // is kept.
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

    @Override
    public void disconnectLinkedContactsAndDeleteContact(long contactID) throws ServerArchipelException {
        // Unlinks the copies first, recording the writer and time, and only then removes the
        // original, so no remaining row still refers to the deleted contact.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "update CONTACT C\r\n"
                    + "   set C.ORIGINALCONTACT_ID = null, C.TIMESTAMP = ?, C.SYSTEMUSER_ID = ? where C.ORIGINALCONTACT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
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

    @Override
    public List<Contact> getContactsForRouteCheckIn(long routeControlID, String routeCode, SelectionCriteria conditions) throws ServerArchipelException {
        // Lists open contacts for the customers on a route control's stops. With
        // CONTACTUPDATEDURINGRCI set to 1, it adds through a UNION the contacts of customers on
        // the route code's active route stops. Rows are read by loadContactsForTabFromRs and
        // finally made unique by contact ID.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
        boolean showForAllRoutes = false;

        if (conditions != null) {
            SelectionCriteria.ConditionObject co = conditions.getConditionForField("showForAllRoutes");
            showForAllRoutes = conditions.removeCondition(co);
        }

        int ssCONTACTUPDATEDURINGRCI = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(),
                "CONTACTUPDATEDURINGRCI");

        List<Contact> contacts = new ArrayList<>();
        String sqlStatement = getSqlForRouteCheckIn();
        String sqlUnion = getUnionSqlForRouteCheckIn(showForAllRoutes);
        ResultSet rs = null;

        // Without the union the list is sorted by follow-up date alone; the union text brings its
        // own ORDER BY on follow-up date and stop number.
        if (ssCONTACTUPDATEDURINGRCI == 1) {
            sqlStatement += sqlUnion;
        } else {
            sqlStatement += " \n order by 2 asc";// sorting by follow-up date
        }

        try {
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            // Placeholders in text order: stop status 0 or 3, contact status below 5, exclusion of
            // status 4 contacts whose follow-up date is the maximum date, then the route control.
            // The union adds its contact status (1, or the bound 5 when showing all routes), the
            // same exclusion and the route code.
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 3);
            stmt.setInt(idx++, 5);
            stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
            stmt.setInt(idx++, 4);
            stmt.setLong(idx++, routeControlID);
            if (ssCONTACTUPDATEDURINGRCI == 1) {
                if (!showForAllRoutes) {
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
                // A contact ID of 0 on any row ends the method with an empty list, discarding the
                // rows already read.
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
     * Reads the route check-in columns after CONTACT_ID in select order; the route stop code is
     * present only with the UNFCUSTOM module. A zero cause, resolution or person ID, which getLong
     * also returns for NULL, means absent, and the matching description or name is skipped. The
     * phone is kept only when a person is set.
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
            idx++;
        }
        contact.setContactCategory(new ContactCategory(rs.getLong(idx++)));
        contact.getContactCategory().setDescription(rs.getString(idx++));
        if ((id = rs.getLong(idx++)) != 0) {
            contact.setContactResolution(new ContactResolution(id));
            contact.getContactResolution().setDescription(rs.getString(idx++));
        } else {
            idx++;
        }
        contact.setPriority(rs.getInt(idx++));
        id = rs.getLong(idx++);
        contact.setContactPersonName(rs.getString(idx++));

        if (id != 0) {
            contact.setContactPerson(new ContactPerson(id));
            contact.getContactPerson().setPhone(rs.getString(idx));
        }

        contacts.add(contact);

    }

    /**
     * The descriptions are matched to the customer's language. COALESCE falls back to the plant
     * language when the outer-joined cause or resolution has no row, so contacts without a cause
     * or resolution are not filtered out by the language conditions.
     */
    private String getSqlForRouteCheckIn() {
        boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);

        // "select unique" is the Oracle synonym of distinct. The column order is the one
        // loadContactsForTabFromRs reads, including the ROUTESTOPCODE column that exists only with
        // UNFCUSTOM.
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

	/**
	 * Returns the union section of the route check-in query.
	 * 
	 * @param showForAllRoutes when set, contacts with a status below the
	 *            given one are selected instead of an exact status match
	 */
	private String getUnionSqlForRouteCheckIn(boolean showForAllRoutes) {
		// The union rows come from route stops of the given route code that stay active after
		// today, rather than from the stops of one route control. The selected columns are the
		// same as in the first part, so that the same reader can handle both.
		boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(
				ABSModules.UNFCUSTOM);

		String sql = " \n" + " union (select C.CONTACT_ID,\r\n"
				+ "              C.FOLLOWUPDATE,\r\n"
				+ "              RS.STOPNUMBER,\r\n"
				+ (hasUNFCUSTOM ? "         GETROUTESTOPCODE((select RS.ROUTESTOP_ID\r\n"
						+ "                                 from ROUTESTOP RS\r\n"
						+ "                                inner join CUSTOMER C\r\n"
						+ "                                   on C.CUSTOMER_ID = RS.CUSTOMER_ID\r\n"
						+ "                                where RS.ROUTE_ID = R.ROUTE_ID\r\n"
						+ "                                  and C.CUSTOMER_ID = CUST.CUSTOMER_ID)) as ROUTESTOPCODE,\r\n"
						: "")
				+ "              R.DESCRIPTION,\r\n"
				+ "              DD.DESCRIPTION,\r\n"
				+ "              CUST.CUSTOMERNUMBER,\r\n"
				+ "              CUST.NAME,\r\n"
				+ "              C.STATUS,\r\n"
				+ "\t\t\t\t\t\t\t CCD.CONTACTCAUSE_ID,\r\n"
				+ "       \t\t\t CCD.DESCRIPTION as DESCRIPTION,\r\n"
				+ "       \t\t\t CATEGDESC.CONTACTCATEGORY_ID,\r\n"
				+ "       \t\t\t CATEGDESC.DESCRIPTION as CATEGORY,\r\n"
				+ "       \t\t\t CRD.CONTACTRESOLUTION_ID,\r\n"
				+ "       \t\t\t CRD.DESCRIPTION as RESOLUTION,\r\n"
				+ "              C.PRIORITY,\r\n"
				+ "\t\t\t\t\t\t\t C.CONTACTPERSON_ID,\r\n"
				+ "              C.CONTACTPERSONNAME,\r\n"
				+ "              COALESCE((select CP.PHONE\r\n"
				+ "                         from CONTACTPERSON CP\r\n"
				+ "                        where CP.CONTACTPERSON_ID = C.CONTACTPERSON_ID),\r\n"
				+ "                       (select CUST.PHONENO\r\n"
				+ "                          from CUSTOMER CUST\r\n"
				+ "                         where CUST.CUSTOMER_ID = RS.CUSTOMER_ID)) as PHONENO\r\n"
				+ "         from ROUTE                R,\r\n"
				+ "              PLANT                P,\r\n"
				+ "              CUSTOMER             CUST,\r\n"
				+ "              ROUTESTOP            RS,\r\n"
				+ "              DAY_DESC             DD,\r\n"
				+ "              CONTACTCATEGORY      CATEG,\r\n"
				+ "              CONTACTCATEGORY_DESC CATEGDESC,\r\n"
				+ "              CONTACT              C\r\n"
				+ "         left outer join CONTACTCAUSE_DESC CCD\r\n"
				+ "           on CCD.CONTACTCAUSE_ID = C.CONTACTCAUSE_ID\r\n"
				+ "         left outer join CONTACTRESOLUTION_DESC CRD\r\n"
				+ "           on CRD.CONTACTRESOLUTION_ID = "
				+ "C.CONTACTRESOLUTION_ID\r\n"
				+ "        where RS.ROUTE_ID = R.ROUTE_ID          and C.CUSTOMER_LINK_ID = RS.CUSTOMER_ID\r\n"
				+ (!showForAllRoutes ? "          and C.STATUS = ?\r\n"
						: "and C.STATUS < ?\r\n")
				+ "          and CUST.CUSTOMER_ID = C.CUSTOMER_LINK_ID\r\n"
				+ "          and DD.DAY_ID = R.DRIVINGDAY_ID\r\n"
				+ "          and CUST.CUSTOMER_ID = C.CUSTOMER_LINK_ID\r\n"
				+ "          and CUST.LANGUAGE_ID = COALESCE(CCD.LANGUAGE_ID, P.LANGUAGE_ID)\r\n"
				+ "          and CUST.LANGUAGE_ID = COALESCE(CRD.LANGUAGE_ID, P.LANGUAGE_ID)\r\n"
				+ "          and CUST.LANGUAGE_ID =\r\n"
				+ "              COALESCE(CATEGDESC.LANGUAGE_ID, P.LANGUAGE_ID)\r\n"
				+ "          and CATEGDESC.CONTACTCATEGORY_ID = C.CONTACTCATEGORY_ID\r\n"
				+ "   \t\t\t and not (C.FOLLOWUPDATE = ? and C.STATUS = ?)\r\n"
				+ "          and P.PLANT_ID = R.PLANT_ID\r\n"
				+ "          and R.ROUTECODE = ?\r\n"
				+ "          and RS.DATEINACTIVE > (TRUNC(sysdate)))\r\n"
				+ " order by 2 asc, 3 asc";

		return sql;
	}


	@Override
	public Contact getContactDetailsForRouteCheckIn(long contactID)
			throws ServerArchipelException {
		// Loads the check-in detail view of one contact, or null when it does not exist or an
		// error occurs; only the first row is read.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = getSQLSelectForContactDetailsRouteCheckIn();

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, contactID);

			rs = stmt.executeQuery();

			if (!rs.next())
				return null;
			else
				return loadContactFromRs(contactID, rs);

		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Column order: call number, person ID, name and phone, customer ID, number and name, cause ID
	 * and description, priority, category ID and description, attachment, department ID and
	 * description, follow-up date, route flag, user ID and name, the two route flags, resolution
	 * ID and description, notes, five user ID and full-name pairs, then status. loadContactFromRs
	 * reads the columns in exactly this order.
	 */
	private String getSQLSelectForContactDetailsRouteCheckIn() {
		return "select C.CALLNUMBER,\r\n"
				+ "       CP.CONTACTPERSON_ID,\r\n"
				+ "       CP.NAME,\r\n"
				+ "       COALESCE((select CP.PHONE\r\n"
				+ "                  from CONTACTPERSON CP\r\n"
				+ "                 where CP.CONTACTPERSON_ID = C.CONTACTPERSON_ID),\r\n"
				+ "                (select CUST.PHONENO\r\n"
				+ "                   from CUSTOMER CUST\r\n"
				+ "                  where CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID)) as PHONENO,\r\n"
				+ "\t\t\t\tCU.CUSTOMER_ID,\r\n"
				+ "       CU.CUSTOMERNUMBER,\r\n"
				+ "       CU.NAME,\r\n"
				+ "       CCD.CONTACTCAUSE_ID,\r\n"
				+ "       CCD.DESCRIPTION,\r\n"
				+ "       C.PRIORITY,\r\n"
				+ "       CCD2.CONTACTCATEGORY_ID,\r\n"
				+ "       CCD2.DESCRIPTION,\r\n"
				+ "       C.ATTACHMENT,\r\n"
				+ "       DL.DEPARTMENT_LINK_ID,\r\n"
				+ "       DL.DESCRIPTION,\r\n"
				+ "       C.FOLLOWUPDATE,\r\n"
				+ "       C.FOLLOWUPBYROUTE,\r\n"
				+ "       C.FOLLOWUPBYUSER_ID,\r\n"
				+ "       C.FOLLOWUPBYUSERNAME,\r\n"
				+ "       C.BLOCKDEPARTUREONSTOP,\r\n"
				+ "       C.CHECKBEFOREROUTESTART,\r\n"
				+ "       CR.CONTACTRESOLUTION_ID,\r\n"
				+ "       CR.DESCRIPTION,\r\n"
				+ "       C.CONTACTNOTES,\r\n"
				+ "       C.CREATEDBYUSER_ID,\r\n"
				+ "       (select SU.FULLNAME\r\n"
				+ "          from SYSTEMUSER SU\r\n"
				+ "         where SU.SYSTEMUSER_ID = C.CREATEDBYUSER_ID) CREATEDBY_FULLNAME,\r\n"
				+ "       C.INPROGRESSBYUSER_ID,\r\n"
				+ "       (select SU.FULLNAME\r\n"
				+ "          from SYSTEMUSER SU\r\n"
				+ "         where SU.SYSTEMUSER_ID = C.INPROGRESSBYUSER_ID) INPROGRESSBY_FULLNAME,\r\n"
				+ "       C.COMPLETEDBYUSER_ID,\r\n"
				+ "       (select SU.FULLNAME\r\n"
				+ "          from SYSTEMUSER SU\r\n"
				+ "         where SU.SYSTEMUSER_ID = C.COMPLETEDBYUSER_ID) COMPLETEDBY_FULLNAME,\r\n"
				+ "       C.REVIEWEDBYUSER_ID,\r\n"
				+ "       (select SU.FULLNAME\r\n"
				+ "          from SYSTEMUSER SU\r\n"
				+ "         where SU.SYSTEMUSER_ID = C.REVIEWEDBYUSER_ID) REVIEWEDBY_FULLNAME,\r\n"
				+ "       C.CLOSEDBYUSER_ID,\r\n"
				+ "       (select SU.FULLNAME\r\n"
				+ "          from SYSTEMUSER SU\r\n"
				+ "         where SU.SYSTEMUSER_ID = C.CLOSEDBYUSER_ID) CLOSEDBY_FULLNAME,\r\n"
				+ "       C.STATUS\r\n" + "  from CONTACT C\r\n"
				+ "  left outer join CONTACTPERSON CP\r\n"
				+ "    on C.CONTACTPERSON_ID = CP.CONTACTPERSON_ID\r\n"
				+ "  left outer join CONTACTCAUSE_DESC CCD\r\n"
				+ "    on C.CONTACTCAUSE_ID = CCD.CONTACTCAUSE_ID\r\n"
				+ "  left outer join CONTACTCATEGORY_DESC CCD2\r\n"
				+ "    on C.CONTACTCATEGORY_ID = CCD2.CONTACTCATEGORY_ID\r\n"
				+ "  left outer join DEPARTMENT_LINK DL\r\n"
				+ "    on C.DEPARTMENT_LINK_ID = DL.DEPARTMENT_LINK_ID\r\n"
				+ "  left outer join CONTACTRESOLUTION_DESC CR\r\n"
				+ "    on C.CONTACTRESOLUTION_ID = CR.CONTACTRESOLUTION_ID\r\n"
				+ "  left outer join CUSTOMER CU\r\n"
				+ "    on CU.CUSTOMER_ID = C.CUSTOMER_LINK_ID\r\n"
				+ "\t full outer join STOP S\r\n"
				+ "    on S.STOP_ID = C.STOP_ID\r\n" + " where C.CONTACT_ID = ?\r\n";
	}

	/**
	 * Reads the detail row by position. Each optional group is keyed by an ID column where 0,
	 * which is also what getLong returns for NULL, means absent, and a skip of the same width
	 * keeps the index aligned. Example: with no person, index goes from 3 to 5, the customer ID.
	 */
	private Contact loadContactFromRs(long contactID, ResultSet rs)
			throws SQLException {
		long id;
		Contact c = new Contact(contactID);
		int index = 1;

		c.setCallNumber(rs.getLong(index++));
		if ((id = rs.getLong(index++)) != 0) {
			c.setContactPerson(new ContactPerson(id));
			c.getContactPerson().setName(rs.getString(index++));
			c.getContactPerson().setPhone(rs.getString(index++));
		} else {
			index += 2;
		}
		if ((id = rs.getLong(index++)) != 0) {
			c.setCustomerLink(new CustomerLink(id));
			c.getCustomerLink().setCustomerNumber(rs.getLong(index++));
			c.getCustomerLink().setName(rs.getString(index++));
		} else {
			index += 2;
		}

		if ((id = rs.getLong(index++)) != 0) {
			c.setContactCause(new ContactCause(id));
			c.getContactCause().setDescription(rs.getString(index++));
		} else {
			index += 1;
		}

		c.setPriority(rs.getInt(index++));

		c.setContactCategory(new ContactCategory(rs.getLong(index++)));
		c.getContactCategory().setDescription(rs.getString(index++));

		c.setAttachment(rs.getString(index++));

		if ((id = rs.getLong(index++)) != 0) {
			c.setDepartmentLink(new DepartmentLink(id));
			c.getDepartmentLink().setDescription(rs.getString(index++));
		} else {
			index += 1;
		}

		c.setFollowUpDate(rs.getTimestamp(index++));
		c.setFollowUpByRoute("Y".equals(rs.getString(index++)));
		if ((id = rs.getLong(index++)) != 0) {
			c.setFollowUpByUser(new SysUserProfile(id));
			c.setFollowUpByUserName(rs.getString(index++));
		} else {
			index += 1;
		}
		c.setBlockDepartureOnStop(rs.getInt(index++));
		c.setCheckBeforeRouteStart(rs.getInt(index++));

		if ((id = rs.getLong(index++)) != 0) {
			c.setContactResolution(new ContactResolution(id));
			c.getContactResolution().setDescription(rs.getString(index++));
		} else {
			index += 1;
		}

		// Notes and the five user pairs occupy columns 24 to 34; the helper returns 35, the status
		// column.
		index = loadContactNotesDetails(rs, c, index);

		c.setStatus(rs.getInt(index));

		return c;
	}

	/**
	 * Reads the notes, then the creator, in-progress, completed, reviewed and closing user with
	 * their full names. A zero ID skips the name, and the method returns the index of the next
	 * column.
	 */
	private int loadContactNotesDetails(ResultSet rs, Contact c, int index)
			throws SQLException {
		long id;
		c.setContactNotes(rs.getString(index++));

		if ((id = rs.getLong(index++)) != 0) {
			c.setCreatedByUser(new SysUserProfile(id));
			c.getCreatedByUser().setFullName(rs.getString(index++));
		} else
			index += 1;

		if ((id = rs.getLong(index++)) != 0) {
			c.setInProgressByUser(new SysUserProfile(id));
			c.getInProgressByUser().setFullName(rs.getString(index++));
		} else
			index += 1;

		if ((id = rs.getLong(index++)) != 0) {
			c.setCompletedByUser(new SysUserProfile(id));
			c.getCompletedByUser().setFullName(rs.getString(index++));
		} else
			index += 1;

		if ((id = rs.getLong(index++)) != 0) {
			c.setReviewedByUser(new SysUserProfile(id));
			c.getReviewedByUser().setFullName(rs.getString(index++));
		} else
			index += 1;

		if ((id = rs.getLong(index++)) != 0) {
			c.setClosedByUser(new SysUserProfile(id));
			c.getClosedByUser().setFullName(rs.getString(index++));
		} else
			index += 1;
		return index;
	}

	@Override
	public void updateContactStatusForRouteCheckIn(Contact contact)
			throws ServerArchipelException {
		// Sets the new status and, for statuses 3, 4, 5 and 6, also the matching user, name and
		// date triple, then the writer and timestamp. Example: status 4 binds status, completed
		// user ID, name and date, writer, timestamp and contact ID, seven placeholders. For
		// statuses 1 and 2 only four are bound.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement = "update CONTACT C\r\n" + "   set C.STATUS               = ?,\r\n"

					+ (contact.getStatus() == 3 ? "       C.INPROGRESSBYUSER_ID  = ?,\r\n"
							+ "       C.INPROGRESSBYUSERNAME = ?,\r\n"
							+ "       C.INPROGRESSDATE       = ?,\r\n"
							: "")
							+ (contact.getStatus() == 4 ? "       C.COMPLETEDBYUSER_ID   = ?,\r\n"
									+ "       C.COMPLETEDBYUSERNAME  = ?,\r\n"
									+ "       C.COMPLETEDDATE        = ?,\r\n"
									: "")
									+ (contact.getStatus() == 5 ? "       C.REVIEWEDBYUSER_ID    = ?,\r\n"
											+ "       C.REVIEWEDBYUSERNAME   = ?,\r\n"
											+ "       C.REVIEWDATE           = ?,\r\n"
											: "")
											+ (contact.getStatus() == 6 ? "       C.CLOSEDBYUSER_ID      = ?,\r\n"
													+ "       C.CLOSEDBYUSERNAME     = ?,\r\n"
													+ "       C.CLOSEDATE            = ?,\r\n"
													: "")

													+ "       C.SYSTEMUSER_ID        = ?,\r\n"
													+ "       C.TIMESTAMP            = ?\r\n"
													+ " where CONTACT_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setInt(index++, contact.getStatus());

			// The user for the new status must be set on the contact, because its ID and name are
			// read without a null check. A missing date is written as the maximum timestamp.
			if (contact.getStatus() == 3) {
				stmt.setLong(index++, contact.getInProgressByUser().getID());
				stmt.setString(index++, contact.getInProgressByUser().getName());
				stmt.setTimestamp(index++, contact.getInProgressDate() != null ? contact
						.getInProgressDate() : ABSDateUtils.getABSMaxTimestamp());
			}
			if (contact.getStatus() == 4) {
				stmt.setLong(index++, contact.getCompletedByUser().getID());
				stmt.setString(index++, contact.getCompletedByUser().getName());
				stmt.setTimestamp(index++, contact.getCompletedDate() != null ? contact
						.getCompletedDate() : ABSDateUtils.getABSMaxTimestamp());
			}
			if (contact.getStatus() == 5) {
				stmt.setLong(index++, contact.getReviewedByUser().getID());
				stmt.setString(index++, contact.getReviewedByUser().getName());
				stmt.setTimestamp(index++, contact.getReviewedDate() != null ? contact
						.getReviewedDate() : ABSDateUtils.getABSMaxTimestamp());
			}
			if (contact.getStatus() == 6) {
				stmt.setLong(index++, contact.getClosedByUser().getID());
				stmt.setString(index++, contact.getClosedByUser().getName());
				stmt.setTimestamp(
						index++,
						contact.getCloseDate() != null ? contact.getCloseDate() : ABSDateUtils.getABSMaxTimestamp());
			}

			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contact.getID());

			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<Contact> getCountForContactsTab(long routeControlID,
			String routeCode, long sysUserID) throws ServerArchipelException {
		// Returns the IDs of contacts the user still has to handle at route check-in, or an empty
		// list when CONTACTUPDATEDURINGRCI is 0. The count is the size of the list.
		int ssContactUpdateDuringRCI = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CONTACTUPDATEDURINGRCI");
		List<Contact> contacts = new ArrayList<Contact>();
		if (ssContactUpdateDuringRCI == 0) {
			return contacts;
		}
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = "";
		ResultSet rs = null;
		sqlStatement += getSQLForCountContactsTab();
		
		try {
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;

			// The first seven values belong to the route-control part: stop statuses, status
			// bound, maximum date and status for the exclusion, route control and the user whose
			// recent follow-up notes hide a contact.
			stmt.setInt(idx++, 0);
			stmt.setInt(idx++, 3);
			stmt.setInt(idx++, 5);
			stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
			stmt.setInt(idx++, 4);
			stmt.setLong(idx++, routeControlID);
			stmt.setLong(idx++, sysUserID);

			// The union part takes the same stop statuses, contact status 1, the same exclusion
			// and the route code.
			stmt.setInt(idx++, 0);
			stmt.setInt(idx++, 3);
			stmt.setInt(idx++, 1);
			stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
			stmt.setInt(idx++, 4);
			stmt.setString(idx++, routeCode);

			rs = stmt.executeQuery();
			
			while (rs.next()) {
				// Only the ID is read; the contacts carry no other data.
				int id = rs.getInt(1);
				contacts.add(new Contact(id));
			}
			
			return contacts;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return contacts;
		} finally{
			DbUtils.close(rs, stmt);
		}
		
	}
	
	/**
	 * The first part excludes contacts created, put in progress or completed today, and contacts
	 * the user has already noted. A note counts when created from two days before now (when now is
	 * before the driving date) or from the driving date, up to six days after the driving date.
	 * The union part adds status 1 contacts of the route code whose route control drives after
	 * today.
	 */
	private String getSQLForCountContactsTab(){
		String sqlStatement = "select distinct C.CONTACT_ID \r" + 
				"     from ROUTECONTROL         RC,\r" + 
				"          STOP                 S,\r" + 
				"          ROUTE                R,\r" + 
				"          PLANT                P,\r" + 
				"          CUSTOMER             CUST,\r" + 
				"          ROUTESTOP            RS,\r" + 
				"          CONTACTCATEGORY_DESC CATEGDESC,\r" + 
				"          CONTACT              C \r" + 
				"    left outer join CONTACTCAUSE_DESC CCD \r" + 
				"      on CCD.CONTACTCAUSE_ID = C.CONTACTCAUSE_ID \r" + 
				"    left outer join CONTACTRESOLUTION_DESC CRD \r" + 
				"      on CRD.CONTACTRESOLUTION_ID = C.CONTACTRESOLUTION_ID\r" + 
				" where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID\r" + 
				"   and S.ROUTESTOP_ID = RS.ROUTESTOP_ID\r" + 
				"   and RS.ROUTE_ID = R.ROUTE_ID\r" + 
				"   and C.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID\r" + 
				"   and (S.STATUS = ? or S.STATUS = ?)\r" + 
				"   and C.STATUS < ?\r" + 
				"   and not (C.FOLLOWUPDATE = ? and c.status = ?)\r" + 
				"   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r" + 
				"   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r" + 
				"   and CUST.LANGUAGE_ID = COALESCE(CCD.LANGUAGE_ID, P.LANGUAGE_ID)\r" + 
				"   and CUST.LANGUAGE_ID = COALESCE(CRD.LANGUAGE_ID, P.LANGUAGE_ID)\r" + 
				"   and CUST.LANGUAGE_ID = COALESCE(CATEGDESC.LANGUAGE_ID, P.LANGUAGE_ID)\r" + 
				"   and P.PLANT_ID = R.PLANT_ID\r" +
				"   and S.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\r" + 
				"   and TRUNC(sysdate) NOT IN (TRUNC(C.NEWDATE), TRUNC(C.INPROGRESSDATE), TRUNC(C.COMPLETEDDATE))\r" + 
				"   and RC.ROUTECONTROL_ID = ?\r" +
				"    and not exists\r" + 
				"  (select 1\r" + 
				"             from SYSTEMUSER SU, CONTACTFOLLOWUPNOTE CFUN\r" + 
				"            inner join CONTACT CT \r" + 
				"               on CT.CONTACT_ID = CFUN.CONTACT_ID\r" + 
				"            where CT.CONTACT_ID = C.CONTACT_ID\r" + 
				"             and CFUN.Createdbyuser_Id = ?\r" + 
				"             and CFUN.CREATIONTIMESTAMP between (case when sysdate < RC.DRIVINGDATE then sysdate - 2 else RC.DRIVINGDATE end) and (RC.DRIVINGDATE + 6))\r" +
				" union \r" +
				" (select C.CONTACT_ID \r" + 
				"    from ROUTECONTROL         RC,\r" + 
				"         STOP                 S,\r" + 
				"         ROUTE                R,\r" + 
				"         PLANT                P,\r" + 
				"         CUSTOMER             CUST,\r" + 
				"         ROUTESTOP            RS,\r" + 
				"         CONTACTCATEGORY_DESC CATEGDESC,\r" + 
				"         CONTACT              C \r" + 
				"   left outer join CONTACTCAUSE_DESC CCD \r" + 
				"     on CCD.CONTACTCAUSE_ID = C.CONTACTCAUSE_ID \r" + 
				"   left outer join CONTACTRESOLUTION_DESC CRD \r" + 
				"     on CRD.CONTACTRESOLUTION_ID = C.CONTACTRESOLUTION_ID\r" + 
				" where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID\r" + 
				"   and S.ROUTESTOP_ID = RS.ROUTESTOP_ID\r" + 
				"   and RS.ROUTE_ID = R.ROUTE_ID\r" + 
				"   and C.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID\r" + 
				"   and (S.STATUS = ? or S.STATUS = ?)\r" + 
				"   and C.STATUS = ?\r" + 
				"			 and not (C.FOLLOWUPDATE = ? and c.status = ?)\r" + 
				"   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r" + 
				"   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r" + 
				"   and CUST.LANGUAGE_ID = COALESCE(CCD.LANGUAGE_ID, P.LANGUAGE_ID)\r" + 
				"   and CUST.LANGUAGE_ID = COALESCE(CRD.LANGUAGE_ID, P.LANGUAGE_ID)\r" + 
				"   and CUST.LANGUAGE_ID = COALESCE(CATEGDESC.LANGUAGE_ID, P.LANGUAGE_ID)\r" + 
				"   and P.PLANT_ID = R.PLANT_ID\r" +
				"   and S.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\r" + 
				"   and R.ROUTECODE = ?\r" +
				"    and RC.DRIVINGDATE > (TRUNC(sysdate)))";		
		return sqlStatement;
	}
	
	@Override
	public boolean isRouteCheckInUserManagerOrDriver(long routeID, long routeControlID, long systemUserID) throws ServerArchipelException {
		// True when the user is the route's manager or the route control's driver, the driver
		// being matched by employee number and plant with the user's employee. Errors and no match
		// give false.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			
			String sqlStatement = 
				 " select 1\r"
			    +"   from ROUTE R\r"
			    +"  where R.ROUTE_ID = ?\r"
			    +"   and R.ROUTEMANAGER_ID = ?\r"
				+" union\r"
				+" select 1\r"
				+"   from ROUTECONTROL RC\r"
				+"   join EMPLOYEE E\r"
				+"   on E.EMPLOYEENUMBER = RC.DRIVERNUMBER\r"
				+"   and E.PLANT_ID = RC.PLANT_ID\r"
				+"   join SYSTEMUSER SU\r"
				+"   on E.EMPLOYEE_ID = SU.EMPLOYEE_ID\r"
				+"  where RC.ROUTECONTROL_ID = ?\r"
				+"    and SU.SYSTEMUSER_ID  = ?";
		
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeID);
			stmt.setLong(2, systemUserID);
			stmt.setLong(3, routeControlID);
			stmt.setLong(4, systemUserID);
			rs = stmt.executeQuery();
			if(rs.next()){
				return true;
			}
			
		} catch(Exception e){
		   	ExceptionHandlerServer.handle(e);
			return false;
		} finally{
			DbUtils.close(rs,stmt);
		}
		
		return false;
	}	
	@Override
	public void updateContactSetFollowUpBy(Contact contact)  throws ServerArchipelException {
		// Writes the follow-up user, name, route flag and date with a fresh timestamp. A missing
		// user is stored as NULL in both user columns.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlUpdate = " update CONTACT C\r" 
			+"   set C.FOLLOWUPBYUSER_ID  = ?,\r" 
			+"       C.FOLLOWUPBYUSERNAME = ?,\r" 
			+"       C.FOLLOWUPBYROUTE    = ?,\r" 
			+"       C.TIMESTAMP          = ?,\r"
			+"       C.FOLLOWUPDATE       = ?\r"
			+" where C.CONTACT_ID = ?";

			stmt = con.prepareStatement(sqlUpdate);
			int index = 1;
			if(contact.getFollowUpByUser() != null){
				stmt.setLong(index++, contact.getFollowUpByUser().getID());
				stmt.setString(index++,contact.getFollowUpByUser().getName());
			} else {
				stmt.setNull(index++,Types.NUMERIC);
				stmt.setNull(index++,Types.VARCHAR);
			}
			stmt.setString(index++, contact.isFollowUpByRoute() ? "Y" : "N");
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setTimestamp(index++, contact.getFollowUpDate());
			stmt.setLong(index++, contact.getID());
			stmt.executeUpdate();
		  } catch (SQLException e)  {
		  	ExceptionHandlerServer.handle(e);
		  } finally{
		  	DbUtils.close(stmt);
		  } 
	}
	@Override
	public DTOContactNotesDates getDTOContactNotesDates(long contactID) throws ServerArchipelException {
		// Returns the five lifecycle dates of one contact, or null when it does not exist or an
		// error occurs.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOContactNotesDates dto = null;
		try{
			String sqlStatement = "select C.NEWDATE," +
					 " C.INPROGRESSDATE," +
					 " C.REVIEWDATE," +
					 " C.COMPLETEDDATE," +
					 " C.CLOSEDATE" +
					 " from CONTACT C" +
					 " where C.CONTACT_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contactID);
			rs = stmt.executeQuery();
			if(rs.next()){
				int index = 1;
				dto = new DTOContactNotesDates(contactID);
				dto.setNewDate(rs.getTimestamp(index++));
				dto.setInProgressDate(rs.getTimestamp(index++));
				dto.setReviewedDate(rs.getTimestamp(index++));
				dto.setCompletedDate(rs.getTimestamp(index++));
				dto.setClosedDate(rs.getTimestamp(index++));
			}
			
		} catch(Exception e){
		   	ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs,stmt);
		}
		
		return dto;
	}
	@Override
	public void updateWearerContactForRejectedWearerTransferTransaction(long contactID)
			throws ServerArchipelException {
		
		// Puts the contact in status 4 with the current user and time as both in-progress and
		// completed user, and records the current user as last writer.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		int index = 1;
		try {
			
			sqlStatement = "update CONTACT C\r" +
							" set C.INPROGRESSDATE       = ?,\r" +
							"     C.INPROGRESSBYUSER_ID  = ?,\r" +
							"     C.INPROGRESSBYUSERNAME = ?,\r" +
							"     C.COMPLETEDDATE        = ?,\r" +
							"     C.COMPLETEDBYUSER_ID   = ?,\r" +
							"     C.COMPLETEDBYUSERNAME  = ?,\r" +
							"     C.STATUS               = ?,\r" +
							"     C.TIMESTAMP            = ?,\r" +
							"     C.SYSTEMUSER_ID        = ?\r" +
							" where C.CONTACT_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			// Same date and user for both the in-progress and the completed columns
			for(int i = 0; i < 2; i++) {
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setString(index++, getSession().getSysUserProfile().getName());
			}
			stmt.setInt(index++, 4);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));	
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index, contactID);
			stmt.executeUpdate();
		  } catch (SQLException e)  {
		  	ExceptionHandlerServer.handle(e);
		  } finally{
		  	DbUtils.close(stmt);
		  } 
		
	}
	@Override
	public String getRouteStopCodeForContactID(long contactID) throws ServerArchipelException {
		// Returns the contact's route stop code over active route stops, '<Multiple>' when there
		// are several, and an empty string when there is no row or an error occurs.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			
			String sqlStatement = "select (case when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID)) OVER(partition by CONTACT_ID) > 1 \r\n" + 
					"                        then '<Multiple>' \r\n" + 
					"                        else GETROUTESTOPCODE(RS.ROUTESTOP_ID) end) \r\n" + 
					"  from CONTACT CONTACT\r\n" + 
					"  left outer join ROUTESTOP RS\r\n" + 
					"    on (RS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID and RS.DATEINACTIVE > ?)\r\n" + 
					" where CONTACT.CONTACT_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index, contactID);
			rs = stmt.executeQuery();
			if(rs.next()){
				return rs.getString(1);
			}
			
		} catch(Exception e){
		   	ExceptionHandlerServer.handle(e);
			return "";
		} finally{
			DbUtils.close(rs,stmt);
		}
		
		return "";
	}

	/**
	 * Selects open route-list contacts that have not been synced to the route assistant and that
	 * have no notes or at least one unsynced note. The two-argument helper adds one placeholder
	 * per customer, which getNewContacts binds after the status and flag. The columns are in the
	 * same order as in getContactsForRA, so the DTO is filled the same way.
	 */
	private String getNewContactsSql(List<Long> customerIDs) {
		String sqlStatement = "select C.CONTACT_ID," + 
				"         C.CUSTOMER_LINK_ID," +
				"         C.CALLNUMBER," +  
				"         C.NEWDATE," +
				"         C.PRIORITY," +
				"         C.CONTACTPERSON_ID," +
				"         C.CONTACTCATEGORY_ID," +
				"         C.CONTACTCAUSE_ID," +
				"         C.CONTACTRESOLUTION_ID," + 
				"         C.CONTACTNOTES," +
				"         C.FOLLOWUPNOTES," +
				"         C.STATUS," +
				"         C.FOLLOWUPBYUSER_ID," +
				"         C.FOLLOWUPBYROUTE," +
				"         C.FOLLOWUPDATE," +
				"         C.BLOCKDEPARTUREONSTOP," +
				"         C.CHECKBEFOREROUTESTART, "
						+ "					 C.TITLE, "
						+ "					 C.CONTACTPHONE, "
						+ "					 C.CONTACTPERSONNAME, "
				+ "         CT.SR_NUMBER " +
				"  from CONTACT C " +
				"  left outer join CONTACTFOLLOWUPNOTE CFN " +
				"    on C.CONTACT_ID = CFN.CONTACT_ID " +
				"  left join CONTACTTELESERVICES CT " +
				"    on C.CONTACT_ID = CT.CONTACT_ID " +
				"  left outer join CONTACTRASYNC CS " + 
				"   on C.CONTACT_ID = CS.CONTACT_ID " +
				" left outer join CONTACTFOLLOWUPNOTERASYNC CFNS " +
				"    on CFNS.CONTACTFOLLOWUPNOTE_ID = CFN.CONTACTFOLLOWUPNOTE_ID " +
				" where CS.CONTACT_ID is null " +
				"	and (CFN.CONTACTFOLLOWUPNOTE_ID is null or " +
				"       (CFN.CONTACTFOLLOWUPNOTE_ID is not null and " +
				"       CFNS.CONTACTFOLLOWUPNOTE_ID is null))" +
				"   and C.STATUS < ?" +
				"   and C.SHOWONROUTELIST = ?" +
				"   and " + prepareConditionsForSqlInSplitted("C.CUSTOMER_LINK_ID",customerIDs.size());
		return sqlStatement;
	}
	
	@Override
	public List<ContactDTO> getNewContacts(List<Long> customerIDs, double raVersion, long systemUserID) throws ServerArchipelException {
		List<ContactDTO> newContactsList = new ArrayList<ContactDTO>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// A null or empty list returns before any SQL is built, so the helper never receives zero
		// customers.
		if(customerIDs == null || customerIDs.isEmpty()){
			return new ArrayList<ContactDTO>();
		}
		try{
			String sqlStatement = getNewContactsSql(customerIDs);
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Same status bound and route-list flag as in getContactsForRA, followed by one
			// placeholder per customer ID.
			stmt.setInt(index++, 4);
			stmt.setString(index++, "Y");
			for(int i = 0; i< customerIDs.size(); i++){
				stmt.setLong(index++, customerIDs.get(i));
			}
			rs = stmt.executeQuery();
			
			while (rs.next()){
				index = 1;
				ContactDTO contactDTO = new ContactDTO();
				contactDTO.setOriginalID(rs.getLong(index++));
				contactDTO.setCustomerID(rs.getLong(index++));
				contactDTO.setNumber(rs.getLong(index++));
				contactDTO.setNewDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(index++, LocalDate.class), MobileAppCode.RA, raVersion));
				contactDTO.setPrioriy(rs.getInt(index++));
				contactDTO.setContactPerson_ID(rs.getLong(index++));
				contactDTO.setCategory_ID(rs.getLong(index++));
				contactDTO.setCause_ID(rs.getLong(index++));
				contactDTO.setResolution_ID(rs.getLong(index++));
				contactDTO.setContactNotes(rs.getString(index++));
				contactDTO.setFollowUpNotes(rs.getString(index++));
				contactDTO.setStatus(rs.getInt(index++));
				final long followUpByUserID = rs.getLong(index++);
				final boolean isFollowUpByRoute = "Y".equals(rs.getString(index++));
				
				// Follow-ups owned by another user and not by the route get the maximum date
				if(followUpByUserID != systemUserID && ! isFollowUpByRoute){
					contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(ABSDateUtils.getABSMaxLocalDate(), MobileAppCode.RA, raVersion));
				} else {
					contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(index, LocalDate.class), MobileAppCode.RA, raVersion));
				}
				index++;
				contactDTO.setBlockDepartureOnStop("1".equals(rs.getString(index++)));
				contactDTO.setCheckBeforeRouteStart("1".equals(rs.getString(index++)));
				contactDTO.setTitle(rs.getString(index++));
				contactDTO.setContactPhone(rs.getString(index++));
				contactDTO.setContactName(rs.getString(index++));
				contactDTO.setSrNumber(rs.getString(index));
				contactDTO.setFollowUpNotesList(pdContactFollowUpNote.getContactFollowUpNotesDTO(contactDTO.getOriginalID(), raVersion));

				newContactsList.add(contactDTO);
			}
			
		} catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		} finally{
			DbUtils.close(rs,stmt);
		}
		
		return newContactsList;
	}
	@Override
	public Contact getContactForTeleservices(long taskID) throws ServerArchipelException {
		// Returns the first contact linked to the teleservices task, with only ID, call number and
		// status, or null when there is none.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Contact contact = null;
		try{
			String sqlStatement = "select C.CONTACT_ID, C.CALLNUMBER, C.STATUS\r" + 
					"  from CONTACT C\r" + 
					"  join CONTACTTELESERVICES CT\r" + 
					"    on C.CONTACT_ID = CT.CONTACT_ID\r" + 
					" where CT.TASK_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// index serves first as the parameter position and then, unchanged at 1, as the first
			// column position.
			stmt.setLong(index, taskID);
			rs = stmt.executeQuery();
			if(rs.next()){
				contact = new Contact(rs.getLong(index++));
				contact.setCallNumber(rs.getLong(index++));
				contact.setStatus(rs.getInt(index));
			}
			
		} catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
			return contact;
		} finally{
			DbUtils.close(rs,stmt);
		}
		
		return contact;
	}
	@Override
	public void updateContactStatusAndUser(Contact contact, SysUserProfile oracleTeleServicesSystemUser)
			throws ServerArchipelException {
		// Sets status, timestamp and the session user as last writer. For statuses 3, 4 and 6 it
		// also records the given profile and the current time in that status's user columns.
		// Example: status 6 binds status, timestamp, writer, profile ID, name, close time and
		// contact ID.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String updateUserSqlBasedOnStatus = getUpdateUserSQLBasedOnStatus(contact);
			String sqlStatement = "update CONTACT \r" + 
					"set STATUS = ?, \r" + 
					"TIMESTAMP = ?, \r" + 
					"SYSTEMUSER_ID = ? \r" + 
					updateUserSqlBasedOnStatus +
					"where CONTACT_ID = ?\r";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setInt(index++, contact.getStatus());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			// The user triple is bound only when the status produced a fragment, so the contact ID
			// is placeholder 4 or 7.
			if(!"".equals(updateUserSqlBasedOnStatus)) {
				stmt.setLong(index++, oracleTeleServicesSystemUser.getSystemUserID());
				stmt.setString(index++, oracleTeleServicesSystemUser.getName());
				stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			}
			stmt.setLong(index, contact.getID());
			stmt.executeUpdate();
			
		} catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		} finally{
			DbUtils.close(rs,stmt);
		}
	}
	/**
	 * Each fragment starts with a comma because it follows SYSTEMUSER_ID in the SET list. Statuses
	 * without a fragment change only the status columns.
	 */
	private String getUpdateUserSQLBasedOnStatus(Contact contact) {
		switch (contact.getStatus()) {
			case 3:
				return ", INPROGRESSBYUSER_ID  = ?,\r" + 
						" INPROGRESSBYUSERNAME = ?,\r" + 
						" INPROGRESSDATE = ?\r";
			case 4: 
				return ",COMPLETEDBYUSER_ID  = ?,\r" + 
						" COMPLETEDBYUSERNAME = ?,\r" + 
						" COMPLETEDDATE = ?\r";
			case 6: 
				return ", CLOSEDBYUSER_ID  = ?,\r" + 
						" CLOSEDBYUSERNAME = ?,\r" + 
						" CLOSEDATE = ?\r";
			default:
				return "";
		}
		
	}
	@Override
	public List<Long> getClosedContactsIDs(int noDays, List<Long> customerIDList) throws ServerArchipelException {
		// An empty or null customer list returns an empty list before any SQL is built.
		if(customerIDList == null || customerIDList.isEmpty()){
			return new ArrayList<Long>();
		}
		List<Long> closedContactsIDs = new ArrayList<Long>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// Selects route-list contacts of the given customers closed within the last noDays
			// days; for example, 3 keeps contacts with CLOSEDATE after sysdate minus 3. The
			// three-argument helper adds no placeholder here, since only noDays is bound, as
			// parameter 1.
			String sqlStatement = "select C.CONTACT_ID\r" + 
					"  from CONTACT C\r" + 
					" where C.STATUS = 6\r" + 
					"		and C.SHOWONROUTELIST = 'Y'\r" + 
					"		and " + prepareConditionsForSqlInSplitted("C.CUSTOMER_LINK_ID",customerIDList, customerIDList.size()) +
					"		and C.CLOSEDATE > sysdate - ?";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, noDays);
			rs = stmt.executeQuery();
			while(rs.next()){
				closedContactsIDs.add(rs.getLong(1));
			}
			
		} catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
			return closedContactsIDs;
		} finally{
			DbUtils.close(rs,stmt);
		}
		
		return closedContactsIDs;
	}
}
