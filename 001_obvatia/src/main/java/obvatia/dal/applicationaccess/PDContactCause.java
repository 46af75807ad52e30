package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for classes
 * <code>ContactCause</code>
 */
@Repository
public final class PDContactCause extends PersistenceDelegate<ContactCause> implements IPDContactCause {

	/**
	 * Loads and stores the per-language descriptions kept in CONTACTCAUSE_DESC.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDContactCause(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// The placeholder order of these statements must match the binding order in createOrStore.
		CREATE = getSQLInsert();
		STORE =getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		// Selects the row with FOR UPDATE, to lock it and read who changed it and when.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper is bound to its table before use.
		pdDescriptionObject.initialize("CONTACTCAUSE_DESC");
	}

	/**
	 * Retrieve Contact Cause by description or Minimum Value
	 *
	 * @return ContactCause
	 * @param description Cause Description
	 */
	public ContactCause getContactCauseByDescriptionOrMinCause(String description) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ContactCause contactCause = null;
		int index = 1;
		try {

			// Picks the cause whose description matches exactly, or else the one with the lowest
			// id, among causes that have a description row. Returns null when there are none.
			String sqlStatement =   "select *\r\n" +
								"  from (select C.CONTACTCAUSE_ID,\r\n" +
								"               C.CODE,\r\n" +
								"               C.DEFAULTCAUSE,\r\n" +
								"\t\t\t\t\t\t\t\tcase\r\n" +
								"                 when CD.DESCRIPTION = ? then\r\n" +
								"                  0\r\n" +
								"                 else\r\n" +
								"                  1\r\n" +
								"               end CAUSEDESC\r\n" +
								"          from CONTACTCAUSE C, CONTACTCAUSE_DESC CD\r\n" +
								"         where C.CONTACTCAUSE_ID = CD.CONTACTCAUSE_ID\r\n" +
								"         order by CAUSEDESC, C.CONTACTCAUSE_ID)\r\n" +
								" where ROWNUM < 2\r\n";

			stmt = con.prepareStatement(sqlStatement);
			// index is 1 for the bind, then moves through columns 1 to 3 as they are read.
			stmt.setString(index,description);
			rs = stmt.executeQuery();
			if (rs.next()) {
				contactCause = new ContactCause(rs.getLong(index++));
				contactCause.setCode(rs.getString(index++));
				contactCause.setDefaultCause("Y".equals(rs.getString(index++)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return contactCause;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contactCause;
	}

	/**
	 * Retrieve Contact Causes
	 *
	 * @exception ServerArchipelException
	 * @return ArrayList of Contact Cause Objects
	 * @param sc Selection Criteria Object
	 */
	public ArrayList<ContactCause> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Unlike the category version, the list is created up front, so a failure returns an empty
		// or partial list rather than null.
		ArrayList<ContactCause> al = new ArrayList<ContactCause>();
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// Relies on the "where 0=0" in getSQLSelectAll so the condition can be joined with "
			// AND ".
			if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			// Default causes sort first ("Y" above "N" in descending order), then by code.
			sqlStatement += " ORDER BY DEFAULTCAUSE DESC, CODE ASC";
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while  (rs.next()) {
				int index = 1;
				ContactCause contactcause = new ContactCause(rs.getLong(index++));
				contactcause.setCode(rs.getString(index++));
				contactcause.setDefaultCause("Y".equals(rs.getString(index++)));
				contactcause.setSystemUserID(rs.getLong(index++));
				contactcause.setTimestamp(rs.getTimestamp(index++));
				contactcause.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcause.getID()));
				al.add(contactcause);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Load Contact Cause information by ID
	 *
	 * @param  stmt Prepared Statement
	 * @param  contactCause Contact Cause Object
	 * @exception Exception
	 */

	public void loadInfo(PreparedStatement stmt, ContactCause contactCause) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, contactCause.getID());
			rs = stmt.executeQuery();
			// Column reads start at 2, after the bound id has moved index past 1.
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			contactCause.setCode(rs.getString(index++));
			contactCause.setDefaultCause("Y".equals(rs.getString(index++)));
			contactCause.setSystemUserID(rs.getLong(index++));
			contactCause.setTimestamp(rs.getTimestamp(index++));
			contactCause.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactCause.getID()));
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Contact Causes have no details to load
	 *
	 * @param  po Contact Cause Object
	 * @exception ServerArchipelException
	 */

	public void loadDetails(ContactCause po) throws ServerArchipelException {

	}

	/**
 	 * Create or store operation for Contact Cause Object
 	 *
	 * @return ID
	 * @exception Exception
	 * @param stmt Prepared Statement
	 * @param po Contact Cause Object
	 * @param sysUserID System User ID
	 * @param createOperation Is a create operation
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		ContactCause contactcause=(ContactCause) po;
		if (createOperation) {
			try {
				// Any failure to get the next id becomes an SQLException with a message from the
				// resource bundle.
				id = getTableNextID(Transaction.getConnection(), "CONTACTCAUSE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			contactcause.setID(id);
			stmt.setLong(index++, contactcause.getID());
		}

		stmt.setString(index++, contactcause.getCode());
		// Stored as "Y" or "N"; readers treat anything other than "Y" as false.
		stmt.setString(index++, contactcause.isDefaultCause() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			// The id binds last, matching the WHERE of the update statement.
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();
		// An update that changes no rows counts as a missing record.
		if (!createOperation && rows==0 )  throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		// check for descriptions
		if (createOperation) {
			pdDescriptionObject.storeDescriptions(id, sysUserID, contactcause.getAllDescriptions());
		} else {
			pdDescriptionObject.storeDescriptions(contactcause.getID(), sysUserID, contactcause.getAllDescriptions());
		}
		return id;
	}

	/**
	 * Creating Contact Cause Object
	 *
	 * @return ID
	 * @exception Exception
	 * @param stmt Prepared Statement
	 * @param contactCause Contact Cause Object
	 * @param sysUserID System User ID
	 */
	public long create(PreparedStatement stmt, ContactCause contactCause, long sysUserID) throws Exception {
		return createOrStore(stmt, contactCause, sysUserID, true);
	}

	/**
	 * Storing Contact Cause Object
	 *
	 * @exception Exception
	 * @param stmt Prepared Statement
	 * @param contactCause Contact Cause Object
	 * @param sysUserID System User ID
	 */
	public void store(PreparedStatement stmt, ContactCause contactCause, long sysUserID) throws Exception {
		createOrStore(stmt, contactCause, sysUserID, false);
	}

	/**
	 * Invocation of method defined within parent class - An extension
	 *
	 * @param contactCause Contact Cause Object
	 * @exception ServerArchipelException
	 */
	protected void actionsAfterCreatePO(ContactCause contactCause) throws ServerArchipelException {
		// A newly created default cause also clears the flag on all the others.
		actionsAfterStorePO(contactCause);
	}


	/**
	 * Invocation of method defined within parent class - An extension
	 *
	 * @param contactCause Contact Cause Object
	 * @exception ServerArchipelException
	 */
	protected void actionsAfterStorePO(ContactCause contactCause) throws ServerArchipelException {
		if (!contactCause.isDefaultCause()) {
			return;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		int index = 1;
		try {
			// Clears the flag in one statement. Unlike categories, it does not load rows or run
			// their store hooks, and it stamps the session user and the time on each changed row.
			String sqlStatement = "UPDATE CONTACTCAUSE " +
					"\t\tSET DEFAULTCAUSE = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
					"\tWHERE CONTACTCAUSE_ID <> ?  " +
					"\tAND DEFAULTCAUSE ='Y' ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contactCause.getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Errors go to the handler; whether they also abort the transaction depends on that
			// handler.
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Invocation of method defined within parent class - An extension
	 *
	 * @param id Contact Cause ID
	 * @exception ServerArchipelException
	 */
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Descriptions are removed before the parent row is deleted.
			String sqlStatement = "delete from CONTACTCAUSE_DESC " +
					"\twhere CONTACTCAUSE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Conversion of property name to corresponding table database column
	 *
	 * @return DB Column
	 * @param property Property
	 */
	public String getDBColumnByProperty(String property) {
		// Only "id" can be used in selection criteria; any other property raises
		// IllegalArgumentException.
		if("id".equals(property)) return "CONTACTCAUSE_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	private static String getSQLSelectAll() {
		return " select CONTACTCAUSE_ID, CODE, DEFAULTCAUSE, SYSTEMUSER_ID, TIMESTAMP " +
				" from CONTACTCAUSE " +
				" where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return " select CONTACTCAUSE_ID, CODE, DEFAULTCAUSE, SYSTEMUSER_ID, TIMESTAMP " +
				" from CONTACTCAUSE " +
				" where CONTACTCAUSE_ID = ? ";
	}

	private static String getSQLInsert() {
		return " insert into CONTACTCAUSE " +
				" (CONTACTCAUSE_ID, CODE, DEFAULTCAUSE, SYSTEMUSER_ID, TIMESTAMP ) " +
				" values ( " + getParams(5) + " )";
	}

	private static String getSQLUpdate() {
		return " update CONTACTCAUSE " +
				" set " +
				" CODE = ?, DEFAULTCAUSE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where CONTACTCAUSE_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from CONTACTCAUSE where CONTACTCAUSE_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from CONTACTCAUSE where CONTACTCAUSE_ID = ? for update ";
	}
}
