package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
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
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Reads and updates contacts for route check-in. Queries are built as plain SQL text, so every
 * bind index and read index below has to follow the column and placeholder order of its SQL
 * string.
 */
@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

	/**
	 * Returns the union section of the route check-in query.
	 * 
	 * @param showForAllRoutes when set, contacts with a status below the
	 *            given one are selected instead of an exact status match
	 */
	private String getUnionSqlForRouteCheckIn(boolean showForAllRoutes) {
		// The module flag adds a ROUTESTOPCODE column after STOPNUMBER. Every later column shifts
		// by one, so the select this union is appended to must add the same column under the same
		// flag.
		boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(
				ABSModules.UNFCUSTOM);

		// This text begins with "union" and ends with the order clause, so it is only usable
		// appended to another select with the same column list. It binds four placeholders in
		// order: status, follow-up date, status and route code. "order by 2, 3" sorts on
		// FOLLOWUPDATE, then STOPNUMBER, and the ROUTESTOPCODE column does not change those
		// positions.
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

		// The ORDER BY applies to the whole union, not just this branch.
		return sql;
	}


	/**
	 * Returns null when no contact matches the id. Any failure is passed to the server exception
	 * handler and also yields null, so callers cannot tell a missing row from an error.
	 */
	@Override
	public Contact getContactDetailsForRouteCheckIn(long contactID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = getSQLSelectForContactDetailsRouteCheckIn();

			stmt = con.prepareStatement(sqlStatement);

			// The id binds the only placeholder, in the final where clause.
			stmt.setLong(1, contactID);

			rs = stmt.executeQuery();

			if (!rs.next())
				return null;
			else
				return loadContactFromRs(contactID, rs);

		}catch (Exception e) {
			// The handler is called and null returned, so the exception does not reach the caller
			// from here.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			// Only the result set and statement are closed; the connection belongs to the current
			// transaction.
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The column order here is exactly the read order in loadContactFromRs and
	 * loadContactNotesDetails. Adding, removing or moving a column means changing both.
	 */
	private String getSQLSelectForContactDetailsRouteCheckIn() {
		// PHONENO falls back to the stop's customer phone when the contact person has no phone
		// row.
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
	 * Reads columns strictly by position. When an id reads as 0 (getLong also returns 0 for SQL
	 * NULL), the related object is left unset and index skips that group's remaining columns so
	 * later reads stay aligned.
	 */
	private Contact loadContactFromRs(long contactID, ResultSet rs)
			throws SQLException {
		long id;
		Contact c = new Contact(contactID);
		int index = 1;

		c.setCallNumber(rs.getLong(index++));
		// Skips name and phone: 2 columns.
		if ((id = rs.getLong(index++)) != 0) {
			c.setContactPerson(new ContactPerson(id));
			c.getContactPerson().setName(rs.getString(index++));
			c.getContactPerson().setPhone(rs.getString(index++));
		} else {
			index += 2;
		}
		// Skips customer number and name: 2 columns.
		if ((id = rs.getLong(index++)) != 0) {
			c.setCustomerLink(new CustomerLink(id));
			c.getCustomerLink().setCustomerNumber(rs.getLong(index++));
			c.getCustomerLink().setName(rs.getString(index++));
		} else {
			index += 2;
		}

		// Skips the cause description: 1 column.
		if ((id = rs.getLong(index++)) != 0) {
			c.setContactCause(new ContactCause(id));
			c.getContactCause().setDescription(rs.getString(index++));
		} else {
			index += 1;
		}

		c.setPriority(rs.getInt(index++));

		// Unlike the other links, the category is always created, even with id 0.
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
		// Only the exact value "Y" counts as true; null or any other text is false.
		c.setFollowUpByRoute("Y".equals(rs.getString(index++)));
		// The follow-up user name is stored on the contact, not on the user profile.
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

		// The helper returns the index just past the closed-by name, which is the STATUS column.
		index = loadContactNotesDetails(rs, c, index);

		c.setStatus(rs.getInt(index));

		return c;
	}

	/**
	 * Reads notes, then five user id/full-name pairs in the select's order. Each absent user skips
	 * one column. Returns the next unread index. For example, starting at 27, it reads notes at 27
	 * and the pairs up to column 37, then returns 38.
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

	/**
	 * Statuses 3 to 6 each add their own user id, user name and date columns to the update. Any
	 * other status updates only status, last user and timestamp. The if-blocks below must test the
	 * same values in the same order as the SQL text, or the bind positions shift.
	 */
	@Override
	public void updateContactStatusForRouteCheckIn(Contact contact)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			// Each matching fragment ends with a comma so the fixed SYSTEMUSER_ID and TIMESTAMP
			// assignments can follow.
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

			if (contact.getStatus() == 3) {
				// The user for the chosen status must be set on the contact; a null user fails
				// here before the update runs.
				stmt.setLong(index++, contact.getInProgressByUser().getID());
				stmt.setString(index++, contact.getInProgressByUser().getName());
				// A missing date is stored as the application's maximum timestamp rather than
				// NULL.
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

			// Records the session user and the current time as the last change, whatever the
			// status.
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

	/**
	 * Returns only contacts carrying their id; no other fields are loaded.
	 */
	@Override
	public List<Contact> getCountForContactsTab(long routeControlID,
			String routeCode, long sysUserID) throws ServerArchipelException {
		// The plant setting gates the whole query.
		int ssContactUpdateDuringRCI = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CONTACTUPDATEDURINGRCI");
		List<Contact> contacts = new ArrayList<Contact>();
		// With the setting at 0, an empty list is returned and no query runs.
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

			// The first group of seven binds the route-control part of the count SQL. The values
			// and their order must match that SQL's placeholders.
			stmt.setInt(idx++, 0);
			stmt.setInt(idx++, 3);
			stmt.setInt(idx++, 5);
			stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
			stmt.setInt(idx++, 4);
			stmt.setLong(idx++, routeControlID);
			stmt.setLong(idx++, sysUserID);

			// The second group of six binds the route-code part, again in placeholder order.
			stmt.setInt(idx++, 0);
			stmt.setInt(idx++, 3);
			stmt.setInt(idx++, 1);
			stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
			stmt.setInt(idx++, 4);
			stmt.setString(idx++, routeCode);

			rs = stmt.executeQuery();
			
			while (rs.next()) {
				// The id is read as an int, so ids above the int range would not come back intact.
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

}
