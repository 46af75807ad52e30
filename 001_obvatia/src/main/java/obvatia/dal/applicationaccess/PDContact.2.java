package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Contact;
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
import obvatia.dal.PersistenceDelegate;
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

import org.springframework.stereotype.Repository;

// Persistence delegate that loads and reads contact records from the database.
@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

  /**
   * Checks in loadInfo whether a contact has teleservices data; it is only consulted when the
   * TELESERVICES module is present.
   */
  private IPDContactTeleservices pdContactTeleservices;

  /**
   * Loads contacts with their customer, department, category, business unit and plant in one
   * query. With the SHOW_EXTRACOL condition it also runs one extra query per contact for route
   * details. Two pseudo-conditions are read from the criteria and removed before the rest of the
   * criteria are turned into SQL.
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
      // -1 means no user restriction. Any other value limits results to contacts the user created,
      // follows up, closed or has in progress.
      long userID = -1;

      if (sc != null){
        SelectionCriteria.ConditionObject co = sc.getConditionForField("USERID_OR_CONDITION");
        if (co != null){
          userID = ((Long)co.value).longValue();
          // The condition is removed so that getSQLWhere does not try to turn this pseudo-field
          // into a column comparison.
          sc.removeCondition(co);
        }
      }
      boolean showExtraCol = false;

      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("SHOW_EXTRACOL");
        if (co != null) {
          showExtraCol = (Boolean) co.value;
          // Removed for the same reason; it only switches on the per-stop route lookup.
          sc.removeCondition(co);
        }
      }

      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        // The user restriction is appended only inside this branch, so it is applied only when the
        // criteria also produce a WHERE fragment.
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        // ถ้า ขึ้น เอง ก็ บังคับ เลือก ดูเฉพาะ ตัวเอง 
        if (userID != -1) {
          sqlStatement += " AND ( CONTACT.FOLLOWUPBYUSER_ID = " + userID + " OR " +
          "CONTACT.CREATEDBYUSER_ID = " + userID + " OR " +
          "CONTACT.CLOSEDBYUSER_ID = " + userID + " OR " + 
          "CONTACT.INPROGRESSBYUSER_ID = " + userID + " ) ";
        }
      }

      stmt = con.prepareStatement(sqlStatement);
      // parameter 1 is the language of the category description sub-select
      stmt.setLong(1,getSession().getCurrentLanguage().getID());
      if (sqlWhere != null) {
        // Binding starts at 2 because parameter 1 is already taken by the language of the category
        // description sub-select.
        doBindVariables(2,stmt, sc);
      }

      rs = stmt.executeQuery();
      al = new ArrayList<Contact>();
      
      // Prepared once and re-executed for every contact row, rather than prepared per row.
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

      // Columns are read by fixed position, so every index below must stay in step with the SELECT
      // list order.
      while (rs.next()) {
        long id = rs.getLong(1);
        Contact contact = new Contact(id);

        contact.setCustomerLink(new CustomerLink(rs.getLong(2)));
        long id3 = rs.getLong(3);

        // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing foreign key
        // from ID 0.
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
        // The contact person object reuses the name stored on the contact row (column 14).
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
        // Columns 25 and 26 come from the left outer join and are only meaningful when a
        // department link exists.
        if (contact.getDepartmentLink() != null) {
          contact.getDepartmentLink().setDepartmentNumber(rs.getLong(25));
          contact.getDepartmentLink().setDescription(rs.getString(26));
        }
        // Category and business unit come from inner joins, so both objects are set above and can
        // be dereferenced here.
        contact.getContactCategory().setCode(rs.getString(27));
        ArrayList<DescriptionObject> allDescriptions = new ArrayList<>();        
        // The sub-select returns only the description in the current session language. It is
        // therefore stored as the single entry of the description list.
        allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(28)));
        contact.getContactCategory().setAllDescriptions(allDescriptions);
        contact.getBusinessUnit().setCode(rs.getString(29));
        contact.setShowOnRouteAssistant("Y".equals(rs.getString(30)));
        if (contact.getContactPerson() != null) {
          contact.getContactPerson().setContactPersonNumber(rs.getInt(31));
        }
        contact.setPriority(rs.getInt(32));
        // The stop is always created. A NULL STOP_ID becomes a Stop with ID 0, so getStop() is
        // never null here.
        contact.setStop(new Stop(rs.getLong(33)));
        contact.getBusinessUnit().setPlant(new Plant(rs.getLong(34)));
        
        // CP comes from a left outer join. ACTIVE is only applied when the column is not NULL,
        // otherwise the object keeps its default.
        if (contact.getContactPerson() != null) {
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
        
				long originalContactID = rs.getLong(38);
				if (!rs.wasNull()) {
					contact.setOriginalContact(new Contact(originalContactID));
				}
        
        if (showExtraCol && contact.getStop() != null) {
          stmtForRoute.setLong(1, contact.getStop().getID());
          stmtForRoute.setLong(2,getSession().getCurrentLanguage().getID());
          rsForRoute = stmtForRoute.executeQuery();
          // If the route query returns several rows, each row replaces the route control, so the
          // last row wins. With no rows the stop keeps no route control.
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
            // The route manager is optional (left outer join), so its number and name are read
            // only when the ID is present.
            if (!rsForRoute.wasNull()) {
              contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(routemanager_id));
              contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rsForRoute.getLong(12));
              contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rsForRoute.getString(13));
            } 
          }
        }
        
        // Column 39 is read after the route lookup. This is a separate result set, so the ordering
        // does not disturb it.
        contact.setFollowUpByRoute("Y".equals(rs.getString(39)));
        
        al.add(contact);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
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
   * Fills an existing contact from the single-row query behind stmt. Parameter 1 is the current
   * time and parameter 2 is the contact ID. No row raises a SQLException carrying NO_DATA_FOUND.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, Contact po) throws Exception {

    Contact contact = po;
    
    int idx = 1;

    // This is evaluated before the query runs, and it also decides below whether a contact without
    // a person keeps its name.
    contact.setTeleservicesContact(AppServer.getInstance().hasModule(ABSModules.TELESERVICES) &&
				pdContactTeleservices.existsContactTeleservices(contact.getID()));
    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

    stmt.setLong(idx++,contact.getID());

    ResultSet rs = null;

    try {
      rs = stmt.executeQuery();

      if (rs.next()) {
        // Reading starts at column 2; column 1 is not read here. From now on idx must advance by
        // exactly one per column, including on the NULL branches.
        idx = 2;

        contact.setCustomerLink(new CustomerLink(rs.getLong(idx++)));

        long departmentLinkID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          contact.setDepartmentLink(new DepartmentLink(departmentLinkID));
          contact.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
          contact.getDepartmentLink().setDescription(rs.getString(idx++));
        }
        else {
          // The department number and description follow the department ID. Both are skipped so
          // later columns keep their positions.
          idx++;
          idx++;
        }
        long businessUnitID = rs.getLong(idx++);
        if (rs.wasNull()) {
          contact.setBusinessUnit(null);
          // This skips the business unit code that follows its ID.
          idx++;
        }
        else {
          contact.setBusinessUnit(new BusinessUnit(businessUnitID));
          contact.getBusinessUnit().setCode(rs.getString(idx++));
        }

        // The category has no paired columns, so there is no extra skip.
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
          // Each user block is ID, name, date: three columns. A NULL ID skips the name and date.
          // For example, a NULL created-by ID at column 9 moves idx from 10 to 12.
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

        // The follow-up block differs from the ones above. Only the name is paired with the ID,
        // and the follow-up date is read in every case.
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
        // The person block is ID plus four columns: name, number, e-mail and active. Each branch
        // must consume all four.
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
          // With teleservices, a contact without a stored person still gets an empty ContactPerson
          // holding the free-text name. The remaining three columns are skipped.
          contact.setContactPerson(new ContactPerson());
          contact.setContactPersonName(rs.getString(idx++));
          idx += 3;
        }
        else {
          // This skips all four person columns.
          idx += 4;
        }

        contact.setContactNotes(rs.getString(idx++));
        contact.setFollowUpNotes(rs.getString(idx++));
        contact.setAttachment(rs.getString(idx++));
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
        contact.setRouteStopCode(rs.getString(idx++));
        contact.setTitle(rs.getString(idx++));
        contact.setContactPhone(rs.getString(idx++));
        // This is the last column, so idx is not advanced. Any column added after it must turn
        // this into idx++.
        contact.setContactEmail(rs.getString(idx));
        
      }
      else {
        // An empty result is reported as an error instead of leaving the contact partly filled.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }
    finally {
      DbUtils.close(rs);
    }
  }
}
