package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.Contact;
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
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Builds and runs the dynamic contact query. Joins, placeholders and binds are added under
 * matching conditions, so the bind order below must follow the order of the placeholders in the
 * final SQL text.
 */
@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

  /**
   * Returns Contact rows, or a one-element list holding the row count when the criteria ask for a
   * count.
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
      boolean columns[] = getVisibleColumns(sc, 49);
      boolean extraColumns[] = getVisibleAdditionalColumns(sc);
      boolean[] orderedColumns = getOrdereredColumns(sc, 49);
      String sqlStatement = " FROM CONTACT ";

      // The joins are nested because each one joins on the alias before it. STOP is joined
      // whenever ROUTE is needed, because the route test is part of isStopJoinNeeded and
      // isRouteControlJoinNeeded.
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

              // This join adds a language placeholder, which is bound further down under the same
              // drivingDay condition. Changing one without the other shifts every later bind.
              if (isDayDescJoinNeeded(sc, columns)) {
                sqlStatement +=
                  "  left outer join DAY_DESC on DAY.DAY_ID = DAY_DESC.DAY_ID                and DAY_DESC.LANGUAGE_ID = ? ";
              }
            }
          }
        }
      }

      sqlStatement += " left outer join SYSTEMUSER SU on SU.SYSTEMUSER_ID = CONTACT.FOLLOWUPBYUSER_ID ";
      sqlStatement += " left outer join EMPLOYEE FOLLOWBY_EMPL on SU.EMPLOYEE_ID = FOLLOWBY_EMPL.EMPLOYEE_ID ";

      // Only route stops still active now are joined. Because the joins are outer, contacts
      // without a route stop are kept.
      sqlStatement += " left outer join ROUTESTOP RS on (RS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID and RS.DATEINACTIVE > sysdate) "+
                      " left outer join ROUTE R on RS.ROUTE_ID = R.ROUTE_ID ";
      
      // These are inner joins, so they are added only when needed. Otherwise contacts with no
      // matching row would drop out of the result.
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


      // A value of -1 means the filter was not requested.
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
      
      // The special conditions are read and removed from sc. They must be taken out before the
      // where clause is built, so getSQLWhere does not turn them into column conditions. A null sc
      // leaves every filter off.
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

      
      // FILTERED_CUSTOMERS is the WITH clause that is put in front of the query when it is called
      // from the contact monitor.
      if (calledFromContactMonitor && (depotId != -1 || routeNumber != -1)) {
          sqlStatement += " join FILTERED_CUSTOMERS \t  on FILTERED_CUSTOMERS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID ";
      }

      // Find where clause
      String sqlWhere = getSQLWhere(sc);

      // The "0 = 0" start lets every later clause begin with AND.
      if (sqlWhere == null) {
        sqlWhere = "0 = 0";
      }
      
      // The business unit placeholder is added under the same two conditions as its bind after the
      // criteria binds. Keep the two in sync.
      if (!isColumnUsedForSelectionCriteria(sc, "bu_code")) {
        if (!calledFromContactMonitor) {
          sqlWhere += " AND CONTACT.BUSINESSUNIT_ID = ?";
        }
      }
      
      if (masterContactID != -1) {
        sqlWhere += " AND CONTACT.ORIGINALCONTACT_ID = " + masterContactID;
      }
      
      // Both follow-up filters use one date placeholder, bound with the maximum date further down.
      if (filterFollowUpMessage != -1) { //Filter follow up messages
        sqlWhere += " AND CONTACT.FOLLOWUPDATE != TRUNC(?)";
      }
      
      if (filterNotification != -1) { //Filter notifications
        sqlWhere += " AND CONTACT.FOLLOWUPDATE = TRUNC(?)";
      }
      
      long currentPlantID = getSession().getCurrentBusinessUnit().getPlant().getID();
      
      // A customer filter takes precedence over a business unit filter. The business unit filter
      // matches a customer's default or invoice business unit.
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

      // Without a customer or business unit filter, or when all routes are asked for, contacts are
      // limited to customers of business units in the current plant.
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
      
      // Overdue is not part of "all statuses". When New, In Progress, Completed, Reviewed and
      // Closed are all set, no status filter is added at all.
      boolean allStatusesChecked = (statusNew != -1 && statusInProgress != -1 && statusCompleted != -1 && statusReviewed != -1 && statusClosed != -1);
      boolean atLeastOneStatusIsChecked = (statusNew != -1 || statusOverdue != -1 || statusInProgress != -1 || statusCompleted != -1 || statusReviewed != -1 || statusClosed != -1);
      if (!allStatusesChecked && atLeastOneStatusIsChecked) {
        sqlWhere += " AND (";
        // This counts the terms written so far, so every term after the first gets an OR prefix.
        int addOr = 0;
        // Overdue applies only when New is not set. For example, New=0 plus Overdue gives just
        // STATUS = 0, because New already covers the overdue contacts.
        if (statusNew != -1) {
          sqlWhere += " CONTACT.STATUS = " + statusNew;
          addOr++;
        } else if (statusOverdue != -1) {
          int contactFollowUpTime = getSSContactFollowUpTime();
          // A follow-up time setting above 0 compares against the current moment. Otherwise it
          // compares against the start of today, so contacts due today are not yet overdue.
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
      
      sqlStatement = sqlStatement.concat(" WHERE 0 = 0  AND " + sqlWhere);

      String fixedColumns = "distinct CONTACT.CONTACT_ID, CONTACT.CREATEDBYUSER_ID, FOLLOWBY_EMPL.EMAIL, CONTACT.FOLLOWUPBYUSER_ID";
      
      if (AppServer.getInstance().hasModule(ABSModules.TELESERVICES)) {
          fixedColumns += ", CONTACTEMAIL, CONTACT.CONTACTPHONE";
      }
      
      String sqlToExecute = prepareDynamicSql(sc, sqlStatement, fixedColumns, "CONTACT.CONTACT_ID", this);
  
      // The WITH clause is added whenever the call comes from the contact monitor. It is
      // referenced only when a depot or route filter added the join above. A stop counts toward
      // the filter if it was driven in the last 7 days with the given statuses.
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

            sqlToExecute = withClause + sqlToExecute;
        
      }                                             

      stmt = con.prepareStatement(sqlToExecute);
      int index = 1;

      // Language binds for selected description columns 8, 30 and 32 come before the drivingDay
      // bind. They are skipped for count selects.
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
      // The index moves past the criteria binds even when no where text came from the criteria.
      index += sc.getNoOfConditionsUsedToBindVariables();
      if (!isColumnUsedForSelectionCriteria(sc, "bu_code")) {
        if (!calledFromContactMonitor) {
          stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
        }
      }
      int orderedColumnIndex = index;
      for (Integer value : sc.getOrderedColumns()) {
        if (!isCountSelect(sc)) {
          // This matches ordered column 9 ascending, or -9 for descending, which is the category
          // description. Its language value is bound after the criteria binds.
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
      // The current date is bound only for non-count selects where Overdue is used without New.
      if (!isCountSelect(sc) && (statusNew == -1 && statusOverdue != -1)) {
        stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
      }
      doBindRowLoadVariables(stmt, sc);

      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());

      // A count select returns at once with the count as a Long. If no row comes back, it falls
      // through and returns an empty list.
      if (isCountSelect(sc)) {
        if (rs.next()) {
          al.add(rs.getLong(1));
          return al;
        }
      }
      

      Contact contact;
      while (rs.next()) {
        // Columns are read in select order: the id first, then the fixed columns, then the extra
        // columns, then the variable columns. Each reader returns the next index.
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
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
      DbUtils.close(rsForRoute, stmtForRoute);
    }
    return al;
  }

  /**
   * If the setting cannot be read for any reason, 0 is used, which means overdue is judged by the
   * day.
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
   * This is used for every status, not only Reviewed. addOr greater than 0 means an earlier term
   * exists, so OR is put in front.
   */
  private String addCheckOnStatus(int statusReviewed, String sqlWhere, int addOr) {
    sqlWhere += (addOr > 0 ? " OR " : "") + " CONTACT.STATUS=" + statusReviewed;
    return sqlWhere;
  }

  private boolean isRouteControlJoinNeeded(SelectionCriteria sc, boolean[] columns,
        boolean[] extraColumns) {
      return isRouteJoinNeeded(columns, extraColumns, sc) ||
          extraColumns[5];
    }

  /**
   * STOP is needed for the route joins and also for extra columns 4 and 5 on their own.
   */
  private boolean isStopJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return isRouteJoinNeeded(columns, extraColumns, sc) ||
        extraColumns[5] || extraColumns[4];
  }


  /**
   * This must give the same answer as the drivingDay bind condition in dynamicGetCollection,
   * because the DAY_DESC join carries a placeholder.
   */
  private boolean isDayDescJoinNeeded(SelectionCriteria sc, boolean[] columns) {
    return columns[22] || isColumnUsedForSelectionCriteria(sc, "drivingDay");
  }

  /**
   * DAY can be joined without DAY_DESC when only extra column 7 needs it, so no language
   * placeholder is added then.
   */
  private boolean isDayJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return columns[22] || extraColumns[7] ||
        isColumnUsedForSelectionCriteria(sc, "drivingDay");
  }

  private boolean isRouteManagerEmployeeJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return extraColumns[10] || columns[27] || columns[28] ||
        isColumnUsedForSelectionCriteria(sc, "routemanagerNumber") ||
        isColumnUsedForSelectionCriteria(sc, "routemanagerName");
  }

  private boolean isDriverEmployeeJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return extraColumns[9] || columns[25] || columns[26] ||
        isColumnUsedForSelectionCriteria(sc, "driverName") ||
        isColumnUsedForSelectionCriteria(sc, "driverNumber");
  }

  private boolean isDistrictJoinNeeded(SelectionCriteria sc, boolean[] columns,
      boolean[] extraColumns) {
    return extraColumns[8] || columns[23] || columns[24] ||
        isColumnUsedForSelectionCriteria(sc, "districtCode") ||
        isColumnUsedForSelectionCriteria(sc, "districtDescription");
  }

}
