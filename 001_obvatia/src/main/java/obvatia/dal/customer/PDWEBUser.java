package obvatia.dal.customer;

import obvatia.util.ABSPasswordUtils;
import obvatia.util.SelectionCriteria;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the users of the customer web portal and the mobile apps (table WEBUSER), their
 * customers (WEBUSERCUSTOMER), departments (WEBUSERDEPARTMENT) and open web sessions
 * (WEBUSERSESSION).
 */
@Repository
public class PDWEBUser extends PersistenceDelegate<WEBUser> implements IPDWEBUser {

	private static final String CHECK_CREDENTIALS = "select PASSWORD, WEBUSER_ID from WEBUSER where upper(LOGINNAME) = upper(?) and ACTIVE = 'Y'";
	private static final String DEPARTMENTS_OF_USER = "select D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION from DEPARTMENT D "
			+ "where D.CUSTOMER_ID = ? and D.ACTIVE = 'Y' "
			+ "and (not exists (select 1 from WEBUSERDEPARTMENT WD where WD.WEBUSER_ID = ?) "
			+ "or exists (select 1 from WEBUSERDEPARTMENT WD where WD.WEBUSER_ID = ? and WD.DEPARTMENT_ID = D.DEPARTMENT_ID)) "
			+ "order by D.DEPARTMENTNUMBER";
	private static final String USER_OF_CUSTOMER = "select WU.WEBUSER_ID from WEBUSER WU join WEBUSERCUSTOMER WUC on WUC.WEBUSER_ID = WU.WEBUSER_ID "
			+ "where WU.WEBUSER_ID = ? and WUC.CUSTOMER_ID = ?";
	private static final String CHANGE_EMAIL = "update WEBUSER set EMAIL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSER_ID = ?";
	private static final String DELETE_SESSION = "delete from WEBUSERSESSION where SESSIONID = ? and NEWWEBAPP = ?";
	private static final String DELETE_SESSIONS = "delete from WEBUSERSESSION where NEWWEBAPP = ?";
	private static final String LOG_IN_OFF = "update WEBUSER set LOGGEDIN = ?, LASTLOGIN = ? where WEBUSER_ID = ?";
	private static final String CONVERT_PASSWORD = "update WEBUSER set PASSWORD = ? where WEBUSER_ID = ?";
	private static final String SELECT_CUSTOMER = "update WEBUSERSESSION set CUSTOMER_ID = ? where WEBUSERSESSION_ID = ?";
	/** A converted password: its SHA-256 hash as kept before, or pbkdf2$salt$hash (hexadecimal). */
	private static final String CONVERTED = "[0-9a-fA-F]{64}|pbkdf2\\$[0-9a-f]{32}\\$[0-9a-f]{64}";

	public PDWEBUser() {
		CREATE = "insert into WEBUSER (WEBUSER_ID, LOGINNAME, NAME, EMAIL, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update WEBUSER set LOGINNAME = ?, NAME = ?, EMAIL = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSER_ID = ?";
		LOAD = "select LOGINNAME, NAME, EMAIL, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from WEBUSER where WEBUSER_ID = ?";
		REMOVE = "delete from WEBUSER where WEBUSER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBUSER where WEBUSER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WEBUser po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("No WEBUSER " + po.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setLoginName(rs.getString(1));
			po.setName(rs.getString(2));
			po.setEmail(rs.getString(3));
			po.setActive("Y".equals(rs.getString(4)));
			po.setSystemUserID(rs.getLong(5));
			po.setTimestamp(rs.getTimestamp(6));
		}
	}

	@Override
	public long create(PreparedStatement stmt, WEBUser po, long sysUserID) throws Exception {
		long id = getTableNextID("WEBUSER");
		int i = 1;
		stmt.setLong(i++, id);
		stmt.setString(i++, po.getLoginName());
		stmt.setString(i++, po.getName());
		stmt.setString(i++, po.getEmail());
		stmt.setString(i++, po.isActive() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WEBUser po, long sysUserID) throws Exception {
		int i = 1;
		stmt.setString(i++, po.getLoginName());
		stmt.setString(i++, po.getName());
		stmt.setString(i++, po.getEmail());
		stmt.setString(i++, po.isActive() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(i++, po.getID());
		stmt.executeUpdate();
	}

	/**
	 * Whether an active web user has this login name (in any case) and password. The password is
	 * kept either as it was entered or, once converted, as its salted PBKDF2 hash (or the SHA-256
	 * hash it was converted to before).
	 */
	public boolean checkCredentialsForAuthentication(String loginName, String password) {
		return getWebUserIDForCredentials(loginName, password) > 0;
	}

	/** The ID of the active web user with this login name (in any case) and password; -1 when none. */
	public long getWebUserIDForCredentials(String loginName, String password) {
		if (loginName == null || password == null) {
			return -1;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(CHECK_CREDENTIALS);
			stmt.setString(1, loginName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String stored = rs.getString(1);
				if (stored != null && (stored.matches(CONVERTED) ? ABSPasswordUtils.matches(password, stored) : password.equals(stored))) {
					return rs.getLong(2);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Web user credentials check failed");
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * The web users matching the criteria; passwords still kept as entered are converted to their
	 * stored (hashed) form on the way.
	 */
	@Override
	public ArrayList<WEBUser> getWebUsersConvertingPasswords(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WEBUser> users = new ArrayList<>();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		PreparedStatement update = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select WEBUSER_ID, LOGINNAME, NAME, EMAIL, ACTIVE, PASSWORD from WEBUSER"
					+ (where == null ? "" : " where " + where));
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			update = Transaction.getConnection().prepareStatement(CONVERT_PASSWORD);
			while (rs.next()) {
				WEBUser user = new WEBUser(rs.getLong(1));
				user.setLoginName(rs.getString(2));
				user.setName(rs.getString(3));
				user.setEmail(rs.getString(4));
				user.setActive("Y".equals(rs.getString(5)));
				String password = rs.getString(6);
				if (password != null && !password.matches(CONVERTED)) {
					update.setString(1, hashPassword(password));
					update.setLong(2, user.getID());
					update.executeUpdate();
				}
				users.add(user);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(update);
		}
		return users;
	}

	/** The stored (converted) form of a password. */
	public static String hashPassword(String password) {
		return ABSPasswordUtils.hash(password);
	}

	/** The active departments of the customer the user may see: those given to the user, or all when none are. */
	@Override
	public ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException {
		ArrayList<Department> departments = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(DEPARTMENTS_OF_USER);
			stmt.setLong(1, customerID);
			stmt.setLong(2, webUserID);
			stmt.setLong(3, webUserID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Department department = new Department(rs.getLong(1));
				department.setNumber(rs.getLong(2));
				department.setDescription(rs.getString(3));
				department.setCustomer(new Customer(customerID));
				department.setActive(true);
				departments.add(department);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return departments;
	}

	/** The web user when it is linked to the customer, else null. */
	@Override
	public WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(USER_OF_CUSTOMER);
			stmt.setLong(1, webUserID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				WEBUser user = new WEBUser(rs.getLong(1));
				loadInfo(user);
				return user;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public void changeEmailAddress(long webUserID, String email) throws ServerArchipelException {
		update(CHANGE_EMAIL, email, getSysUserID(), new Timestamp(System.currentTimeMillis()), webUserID);
	}

	/** Ends one web session of the portal (newWebApp false) or of the new web app (true). */
	@Override
	public void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException {
		update(DELETE_SESSION, sessionID, newWebApp ? "Y" : "N");
	}

	/** Ends all web sessions of the portal (newWebApp false) or of the new web app (true). */
	@Override
	public void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException {
		update(DELETE_SESSIONS, newWebApp ? "Y" : "N");
	}

	/** Marks the user as logged in (with the time) or logged off. */
	@Override
	public void updateWebUserForLogInLogOff(long webUserID, boolean logIn) throws ServerArchipelException {
		update(LOG_IN_OFF, logIn ? "Y" : "N", new Timestamp(System.currentTimeMillis()), webUserID);
	}

	/** Remembers the customer chosen in a web session. */
	@Override
	public void webUserCustomerSelected(long webUserSessionID, long customerID) throws ServerArchipelException {
		update(SELECT_CUSTOMER, customerID, webUserSessionID);
	}

	private void update(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				bindValue(stmt, i + 1, values[i]);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
