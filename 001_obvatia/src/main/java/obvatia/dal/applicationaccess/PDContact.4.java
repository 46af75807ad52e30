package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

	/**
	 * Maps a column index to a SQL expression for select, sort or filter. Indexes are unordered in
	 * the switch; each must match the column list used elsewhere, and an unknown index yields an
	 * empty string rather than an error.
	 */
	@Override
	public String getDBColumnNameByIndex(int index) {
		switch (index) {

		case 30:
			return getCFsDescriptionSubSelect("CONTACT.CONTACTCAUSE_ID", "CONTACTCAUSE");

		case 32:
			return getCFsDescriptionSubSelect("CONTACT.CONTACTRESOLUTION_ID", "CONTACTRESOLUTION");

		case 29:
			return "(SELECT CONTACTCAUSE.CODE" + "   FROM CONTACTCAUSE" + "   WHERE CONTACT.CONTACTCAUSE_ID = CONTACTCAUSE.CONTACTCAUSE_ID) ";

		case 31:
			return "(SELECT CONTACTRESOLUTION.CODE" + "           FROM CONTACTRESOLUTION"
					+ "          WHERE CONTACT.CONTACTRESOLUTION_ID = CONTACTRESOLUTION.CONTACTRESOLUTION_ID)";

		case 33:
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

		// The alias su must be joined by the calling query; it is not resolved inside this
		// expression.
		case 34:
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

		// Telesevices installs store the contact person's name on CONTACT itself, so it is read
		// directly; otherwise the name is looked up in CONTACTPERSON, which yields NULL when
		// CONTACTPERSON_ID is empty.
		case 5:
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

		// These aliases (district, e, rm, ROUTE, DAY_DESC) exist only when the query adds the
		// route joins, so these columns must stay covered by isRouteJoinNeeded.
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

		// A contact joined to several route stops repeats once per stop; the window count over
		// CONTACT_ID shows '<Multiple>' on every such row when the stops have more than one
		// distinct code, and the code itself when they share one.
		case 48:
			return "(case\r\n" + "  when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID)) OVER(partition by CONTACT_ID) > 1 then\r\n"
					+ "   '<Multiple>'\r\n" + "  else\r\n" + "   GETROUTESTOPCODE(RS.ROUTESTOP_ID)\r\n" + "   end) ";
		}

		// Callers get "" for any index not listed above.
		return "";
	}

	// The route tables are needed when a route related column is shown or used in the selection criteria.
	public boolean isRouteJoinNeeded(boolean columns[], boolean extraColumns[], SelectionCriteria sc) {

		// The index lists here must stay in step with the route-alias cases in
		// getDBColumnNameByIndex; both arrays must be long enough for the highest index read (28
		// and 10), or this throws.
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

		// These names must match the field names used in the selection criteria exactly; a filter
		// on a route field needs the join even when that column is hidden.
		return isColumnUsedForSelectionCriteria(sc, "drivingDay") || isColumnUsedForSelectionCriteria(sc, "routemanagerNumber")
				|| isColumnUsedForSelectionCriteria(sc, "routemanagerName") || isColumnUsedForSelectionCriteria(sc, "driverName")
				|| isColumnUsedForSelectionCriteria(sc, "driverNumber") || isColumnUsedForSelectionCriteria(sc, "districtCode")
				|| isColumnUsedForSelectionCriteria(sc, "districtDescription") || isColumnUsedForSelectionCriteria(sc, "routenumber")
				|| isColumnUsedForSelectionCriteria(sc, "routeDescription");
	}

	/**
	 * A null criteria object counts as no filter on any field.
	 */
	public boolean isColumnUsedForSelectionCriteria(SelectionCriteria sc, String columnValue) {

		if (sc != null) {
			SelectionCriteria.ConditionObject co = sc.getConditionForField(columnValue);
			if (co != null)
				return true;

		}

		return false;
	}

}
