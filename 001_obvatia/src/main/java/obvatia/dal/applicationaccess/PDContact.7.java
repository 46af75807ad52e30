package obvatia.dal.applicationaccess;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ReassignContacts;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ContactDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;
import obvatia.util.ABSStringUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository()
final public class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

	private IPDContactFollowUpNote pdContactFollowUpNote;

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
			reassignContacts.showMessage(msg);
			reassignContacts.showMessage(ABSStringUtils.rightPad("", 120, '-'));
			String toUserName = AppServer.getInstance().getSysUserName(toSystemUserID);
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
			// With no status flag set no IN clause is added, so contacts of every status are
			// selected rather than none.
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
			// The first mark belongs to the BU subquery in the select list, so the target user is
			// bound before the three source-user marks in the WHERE clause.
			stmt2.setLong(index++, toSystemUserID);
			stmt2.setLong(index++, fromSystemUserID);
			stmt2.setLong(index++, fromSystemUserID);
			stmt2.setLong(index++, fromSystemUserID);
			// Each optional filter binds only when it also added its mark to the SQL above; a
			// value of zero or below means no filter and binds nothing.
			if (customerID > 0) 
				stmt2.setLong(index++, customerID);
			if (contactCategoryID > 0)
				stmt2.setLong(index++, contactCategoryID);
			// Bind order must match the order the status marks were counted above, not the order
			// of the parameters; status codes used here are 2 follow-up, 3 in progress, 1 new.
			if (isStatusFollowUp)
				stmt2.setInt(index++, 2);
			if (isStatusInProgress)
				stmt2.setInt(index++, 3);
			if (isStatusNew)
				stmt2.setInt(index++, 1);
			// Priority values bound here are 3 high, 2 medium, 1 low, and they fill the marks
			// after the status ones, so the status block must stay before this block.
			if (isPriorityHigh)
				stmt2.setInt(index++, 3);
			if (isPriorityMedium)
				stmt2.setInt(index++, 2);
			if (isPriorityLow)
				stmt2.setInt(index++, 1);
			rs = stmt2.executeQuery();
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
				// (customer number) in every case. A status other than 1, 2 or 3 skips none,
				// leaves date null and shifts every later read by three columns.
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
				}
				String customerNumber = rs.getString(index++);
				String customerName = rs.getString(index++);
				// A row with a status other than 1, 2 or 3 leaves date null here.
				line = ABSStringUtils.rightPad(callNumber, 15, ' ') + ABSStringUtils.rightPad(dateFormat.format(date), 15, ' ') +
						ABSStringUtils.rightPad(customerNumber, 10, ' ') + ABSStringUtils.rightPad(customerName, 40, ' ') +
						ABSStringUtils.rightPad(statusDesc, 15, ' ');
				// read only to check with wasNull whether the target user may access the contact's business unit
				rs.getLong(index++);
				// Row is reported as an error and left unchanged; it counts in noOfErrors but not
				// in totalContacts.
				if (rs.wasNull()) {
					line = line + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgErrorContactBU"), 30, ' ');
					noOfErrors++;
				} else {
					totalContacts++;
					boolean createdBy =  false;
					boolean followUpBy = false;
					boolean inProgressBy = false;
					// A contact can match on more than one role, so each role that pointed to the
					// source user is moved independently; roles held by other users are left as
					// they are.
					if (createdByUserID == fromSystemUserID)
						createdBy = true;
					if (followUpByUserID == fromSystemUserID)
						followUpBy = true;
					if (inProgressByUserID == fromSystemUserID)
						inProgressBy = true;
					// The update runs on the shared transaction connection whether or not
					// canCommit is set; canCommit only changes the label printed for the row.
					updateContactSetUserBy(contactID, toSystemUserID, toUserName, createdBy, followUpBy, inProgressBy);
					if (canCommit)
						line = line + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgOK"), 5, ' ');
					else
						line = line + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgTestRun"), 20, ' ');
				}
				reassignContacts.showMessage(line);
			}
			// When every selected row was a business-unit error totalContacts stays zero, so only
			// the no-lines message is shown and the error count is not printed.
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
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index;
		String sqlUpdate;
		try {
			// Each reassigned role adds an id and a name column pair; TIMESTAMP and the contact id
			// are always bound last, so with one role set there are four marks and with all three
			// set there are eight.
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
			// Bind order mirrors the order the SET clauses were appended above and must be changed
			// together with it.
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
			// Status 6 is excluded, so contacts in that status never count as connected to the
			// user.
			stmt.setInt(4, 6);
			rs = stmt.executeQuery();
			// Any single matching row is enough; the query is not limited, but only the first row
			// is looked at.
			if (!rs.next())
				return false;
			else
				return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Errors are passed to the handler and then reported as no connected contacts.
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
			// The fetch size only sizes the list up front; the list still grows as rows are read.
			al = new ArrayList<Contact>(rs.getFetchSize());
			while (rs.next()) {
				Contact contact = new Contact(rs.getLong(1));
				// Each row triggers its own loadInfo call, so one extra load per contact follows
				// this query.
				loadInfo(contact);
				al.add(contact);
			}
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On an error this returns the rows gathered so far, or null if the query itself
			// failed.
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
			// Only the first matching contact is returned if more than one shares the call number
			// and business unit.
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
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			// Rows already in status 6 keep their old contact person; the name is copied from the
			// replacing person, and becomes null if that person id has no row.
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
        // A null or empty customer list returns null, not an empty list, so callers must handle
        // null.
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
            // Only contacts with status below 4 that are flagged Y for the route list are sent.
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
				// The real follow-up date is sent only when this user or the route owns the
				// follow-up; otherwise the maximum date is sent instead. Column 15 is read only in
				// the first branch, so idx is advanced once after both branches.
				if (followUpByUserID == systemUserID || isFollowUpByRoute) {
					contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(idx, LocalDate.class), MobileAppCode.RA, raVersion));	
				} else {
					contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(ABSDateUtils.getABSMaxLocalDate(), MobileAppCode.RA, raVersion));				
				}
				idx++;
				// Both flags are true only for the string "1"; null or any other value gives
				// false.
				contactDTO.setBlockDepartureOnStop("1".equals(rs.getString(idx++)));
				contactDTO.setCheckBeforeRouteStart("1".equals(rs.getString(idx++)));
				contactDTO.setTitle(rs.getString(idx++));
				contactDTO.setContactPhone(rs.getString(idx++));
				contactDTO.setContactName(rs.getString(idx++));
				contactDTO.setSrNumber(rs.getString(idx));
				
				// Follow-up notes are loaded once per contact with a separate call.
				contactDTO.setFollowUpNotesList(pdContactFollowUpNote.getContactFollowUpNotesDTO(contactDTO.getOriginalID(), raVersion));
				
                contactDTOList.add(contactDTO);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On an error this returns the contacts gathered so far, or null if the failure came
            // before the list was created.
            return contactDTOList;
		} finally {
			DbUtils.close(rs, stmt);
		}
        return contactDTOList;
    }//getContactsForRA

	@Override
	@SuppressWarnings("resource") //done with DbUtils
	public void createWoOOSContact(long buID, long woID, long custID, long systemUserID) throws ServerArchipelException {
		CallableStatement stmt = null;
		try {
			Connection conn = Transaction.getConnection();
			// The four arguments are passed by position and must stay in the order the stored
			// procedure declares them.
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

}
