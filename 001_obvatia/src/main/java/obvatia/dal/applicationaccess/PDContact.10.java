package obvatia.dal.applicationaccess;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.billing.DTOContactNotesDates;
import obvatia.dto.ra.ContactDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {
	private IPDContactFollowUpNote pdContactFollowUpNote;
	
	/**
	 * The first branch takes contacts below a status bound on the given route control. It excludes
	 * those created, put in progress or completed today, and those already carrying a note from
	 * the given user. That note must fall between the driving date, or two days before now when
	 * now is earlier, and six days after the driving date. The union adds contacts at one exact
	 * status on the same route code with a later driving date. There are 12 placeholders, in text
	 * order.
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
			// With no follow-up user, both the user ID and name columns are set to NULL.
			if(contact.getFollowUpByUser() != null){
				stmt.setLong(index++, contact.getFollowUpByUser().getID());
				stmt.setString(index++,contact.getFollowUpByUser().getName());
			} else {
				stmt.setNull(index++,Types.NUMERIC);
				stmt.setNull(index++,Types.VARCHAR);
			}
			stmt.setString(index++, contact.isFollowUpByRoute() ? "Y" : "N");
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			// The value is passed straight through, so a null date is written as NULL.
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
				// The reads follow the select order: new, in progress, review, completed, close.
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
			// The contact is set to status 4, the same status whose completed columns are filled
			// by getUpdateUserSQLBasedOnStatus.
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
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			
			// Returns '<Multiple>' when the contact's customer has more than one distinct active
			// route stop code, otherwise that single code. With no matching active stop the outer
			// join still yields one row, and the value is whatever GETROUTESTOPCODE gives for a
			// null stop.
			String sqlStatement = "select (case when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID)) OVER(partition by CONTACT_ID) > 1 \r\n" + 
					"                        then '<Multiple>' \r\n" + 
					"                        else GETROUTESTOPCODE(RS.ROUTESTOP_ID) end) \r\n" + 
					"  from CONTACT CONTACT\r\n" + 
					"  left outer join ROUTESTOP RS\r\n" + 
					"    on (RS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID and RS.DATEINACTIVE > ?)\r\n" + 
					" where CONTACT.CONTACT_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// Only route stops whose DATEINACTIVE lies after the current moment count as active.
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

	private String getNewContactsSql(List<Long> customerIDs) {
		// Selects contacts and their unsynced follow-up notes. A contact is excluded once a
		// CONTACTRASYNC row exists. A note is kept only while it has no CONTACTFOLLOWUPNOTERASYNC
		// row. The column order must match the reads in getNewContacts.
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
		// An empty or null list returns before any SQL runs, because an empty IN list would not
		// form a valid condition.
		if(customerIDs == null || customerIDs.isEmpty()){
			return new ArrayList<ContactDTO>();
		}
		try{
			String sqlStatement = getNewContactsSql(customerIDs);
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Binds in the same order as the SQL placeholders: the status bound, the
			// SHOWONROUTELIST flag, then one placeholder per customer ID. Only contacts with a
			// status below 4 are returned.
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
				// The follow-up date column is skipped here on both branches, which keeps the
				// index aligned with the select list.
				index++;
				contactDTO.setBlockDepartureOnStop("1".equals(rs.getString(index++)));
				contactDTO.setCheckBeforeRouteStart("1".equals(rs.getString(index++)));
				contactDTO.setTitle(rs.getString(index++));
				contactDTO.setContactPhone(rs.getString(index++));
				contactDTO.setContactName(rs.getString(index++));
				contactDTO.setSrNumber(rs.getString(index));
				// Runs one further query per contact row, so the number of round trips grows with
				// the result size.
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
			stmt.setLong(index, taskID);
			rs = stmt.executeQuery();
			if(rs.next()){
				// Parameter index 1 is reused as the first column index after binding.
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
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// Adds the user, name and date columns for the new status. The extra three
			// placeholders sit before CONTACT_ID, so they are bound only when this fragment is not
			// empty.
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
			if(!"".equals(updateUserSqlBasedOnStatus)) {
				// The target user is stamped into the status columns, while SYSTEMUSER_ID above
				// records the session user.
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
	 * Picks the columns stamped for each status: 3 sets the in-progress columns, 4 the completed
	 * columns and 6 the closed columns. Any other status adds nothing, and the fragment is then
	 * the empty string.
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
		// An empty or null list returns an empty list before any SQL is built.
		if(customerIDList == null || customerIDList.isEmpty()){
			return new ArrayList<Long>();
		}
		List<Long> closedContactsIDs = new ArrayList<Long>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// The customer IDs are written into the SQL by prepareConditionsForSqlInSplitted, so
			// noDays is the only bound parameter. Only contacts closed in the last noDays days are
			// returned.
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
