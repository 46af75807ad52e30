/*
 * Reads and writes system user rows, with their user group, through JDBC, and checks login
 * passwords against the stored hashes. Every query that returns whole profiles reuses SELECT, and
 * read() turns each row into a SysUserProfile by column position, so the two must change together.
 * bind() fills the shared parameters of CREATE and STORE, and the small helpers select, first,
 * update, column and number run the other ad hoc statements on the current transaction's
 * connection. Failures are handed to ExceptionHandlerServer.handle. Renamed users keep a usable
 * password because STORE, findSysUser and updatePassword work on PASSWORDNAME together.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSPasswordUtils;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>SysUserProfile</code> (table SYSTEMUSER with its USERGROUP).
 * Passwords are kept as salted PBKDF2 hashes of the upper-case user name and the password (a
 * SHA-256 hash of both kept before still matches); a renamed user's hash keeps the name it was made
 * with in PASSWORDNAME until the password is set again. Who changed a row last is kept in UPDATEDBY_ID.
 */
@Repository
public class PDSysUserProfile extends PersistenceDelegate<SysUserProfile> implements IPDSysUserProfile {

	/**
	 * The column order is fixed: columns 1 to 12 are the user's own fields, 13 to 18 are the
	 * group's fields, and then come UPDATEDBY_ID, TIMESTAMP and the language code from the
	 * subquery as column 21. The outer join keeps users who have no group, with NULL in the group
	 * columns.
	 */
	private static final String SELECT = "select SU.SYSTEMUSER_ID, SU.NAME, SU.FULLNAME, SU.ACTIVE, SU.SINGLETASK, SU.CHANGEPASSWORDNEXTLOGIN, "
			+ "SU.PASSWORDEXPIRES, SU.PASSWORDCHANGETIMESTAMP, SU.LOGGEDIN, SU.EMPLOYEE_ID, SU.LANGUAGE_ID, SU.USERGROUP_ID, UG.CODE, "
			+ "UG.SINGLETASK, UG.ALLOWCHANGEPASSWORD, UG.PASSWORDCOMPLEXITY, UG.MINPASSWORDLENGTH, UG.DASHBOARDDEPARTMENT, SU.UPDATEDBY_ID, "
			+ "SU.TIMESTAMP, (select L.CODE from LANGUAGES L where L.LANGUAGE_ID = SU.LANGUAGE_ID) "
			+ "from SYSTEMUSER SU left outer join USERGROUP UG on UG.USERGROUP_ID = SU.USERGROUP_ID";

	public PDSysUserProfile() {
		// Placeholder 1 is the new key and placeholders 2 to 11 come from bind(). LOGGEDIN and
		// INCORRECTLOGINS start at 0, and the database supplies TIMESTAMP.
		CREATE = "insert into SYSTEMUSER (SYSTEMUSER_ID, NAME, FULLNAME, ACTIVE, SINGLETASK, CHANGEPASSWORDNEXTLOGIN, PASSWORDEXPIRES, "
				+ "EMPLOYEE_ID, LANGUAGE_ID, USERGROUP_ID, LOGGEDIN, INCORRECTLOGINS, UPDATEDBY_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, ?, systimestamp)";
		// In the SET clause, NAME refers to the value before the update. On the first rename,
		// PASSWORDNAME takes the old name and then keeps it. For example, ANNA renamed to ANNE
		// gets PASSWORDNAME ANNA, so her existing hash still matches. Placeholders 1 to 10 come
		// from bind() and placeholder 11 is the key.
		STORE = "update SYSTEMUSER set NAME = ?, FULLNAME = ?, ACTIVE = ?, SINGLETASK = ?, CHANGEPASSWORDNEXTLOGIN = ?, PASSWORDEXPIRES = ?, "
				+ "EMPLOYEE_ID = ?, LANGUAGE_ID = ?, USERGROUP_ID = ?, UPDATEDBY_ID = ?, PASSWORDNAME = nvl(PASSWORDNAME, NAME), TIMESTAMP = systimestamp "
				+ "where SYSTEMUSER_ID = ?";
		REMOVE = "delete from SYSTEMUSER where SYSTEMUSER_ID = ?";
		LOAD = SELECT + " where SU.SYSTEMUSER_ID = ?";
		// The row lock from "for update" lasts until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select UPDATEDBY_ID, TIMESTAMP from SYSTEMUSER where SYSTEMUSER_ID = ? for update";
	}

	/** The stored form of a password: that of the upper-case user name and the password. */
	public static String hash(String userName, String password) {
		// Upper-casing with Locale.ROOT makes names that differ only in case give the same input,
		// whatever the server locale. The colon separates the name from the password.
		return ABSPasswordUtils.hash(userName.toUpperCase(Locale.ROOT) + ":" + password);
	}

	/** Whether the password is the one whose stored form is given (either form). */
	private static boolean matches(String userName, String password, Object stored) {
		// This must build the same "NAME:password" input as hash(), or no stored hash would ever
		// match.
		return ABSPasswordUtils.matches(userName.toUpperCase(Locale.ROOT) + ":" + password, String.valueOf(stored));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SysUserProfile po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// The error carries ExceptionHandlerServer.NO_DATA_FOUND as its vendor code, so a
				// missing row is reported as an SQLException.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	/**
	 * The counter i walks the columns in SELECT order. For each nullable key, getLong returns 0 on
	 * NULL, so wasNull() decides whether to build a reference at all.
	 */
	private static SysUserProfile read(ResultSet rs, SysUserProfile sup) throws SQLException {
		int i = 1;
		sup.setID(rs.getLong(i++));
		sup.setName(rs.getString(i++));
		sup.setFullName(rs.getString(i++));
		sup.setActive(rs.getInt(i++) == 1);
		sup.setSingleTaskSysUser(rs.getInt(i++) == 1);
		sup.setChangePasswordNexLogin(rs.getInt(i++) == 1);
		sup.setPasswordExpires(rs.getInt(i++));
		sup.setPasswordChangeTimeStamp(rs.getTimestamp(i++));
		sup.setLoggedIn(rs.getInt(i++));
		long employeeId = rs.getLong(i++);
		sup.setEmployee(rs.wasNull() ? null : new Employee(employeeId));
		long languageId = rs.getLong(i++);
		sup.setLanguage(rs.wasNull() ? null : new Language(languageId));
		long userGroupId = rs.getLong(i++);
		if (!rs.wasNull()) {
			UserGroup ug = new UserGroup(userGroupId);
			ug.setCode(rs.getString(i++));
			ug.setSingleTask(rs.getInt(i++) == 1);
			ug.setAllowChangePassword(rs.getInt(i++) == 1);
			ug.setPasswordComplexity(rs.getInt(i++));
			ug.setMinPasswordLength(rs.getInt(i++));
			ug.setDashboardDepartment(rs.getInt(i++));
			sup.setUserGroup(ug);
		} else {
			// The six group columns are skipped so that i stays aligned. With no group, i is 13
			// after USERGROUP_ID and jumps to 19, which is UPDATEDBY_ID.
			i += 6;
		}
		// systemUserID receives UPDATEDBY_ID, not the row's own key, which was set by setID.
		sup.setSystemUserID(rs.getLong(i++));
		sup.setTimestamp(rs.getTimestamp(i++));
		// The language code is read only when a language reference was built. The subquery yields
		// NULL anyway when there is no language.
		if (sup.getLanguage() != null) {
			sup.getLanguage().setCode(rs.getString(i));
		}
		return sup;
	}

	/**
	 * Binds ten values starting at index i and returns the next free index. CREATE starts at 2 and
	 * fills 2 to 11. STORE starts at 1 and gets back 11 for its WHERE key.
	 */
	private static int bind(PreparedStatement stmt, int i, SysUserProfile po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getName());
		stmt.setString(i++, po.getFullName());
		stmt.setInt(i++, po.isActive() ? 1 : 0);
		stmt.setInt(i++, po.isSingleTaskSysUser() ? 1 : 0);
		stmt.setInt(i++, po.isChangePasswordNexLogin() ? 1 : 0);
		stmt.setInt(i++, po.getPasswordExpires());
		// A missing reference becomes -1 so that setId writes SQL NULL.
		setId(stmt, i++, po.getEmployee() == null ? -1 : po.getEmployee().getID());
		setId(stmt, i++, po.getLanguage() == null ? -1 : po.getLanguage().getID());
		setId(stmt, i++, po.getUserGroup() == null ? -1 : po.getUserGroup().getID());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	private static void setId(PreparedStatement stmt, int i, long id) throws SQLException {
		// Any id of zero or below, including an unsaved object's 0, is stored as NULL rather than
		// as a bogus foreign key.
		if (id <= 0) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, id);
		}
	}

	@Override
	public long create(PreparedStatement stmt, SysUserProfile po, long sysUserID) throws Exception {
		// The key is fetched before the insert, bound as placeholder 1 and returned, so the caller
		// learns the new id.
		long id = getTableNextID("SYSTEMUSER");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SysUserProfile po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching is case-insensitive. The SU alias is needed because SELECT also reads
		// USERGROUP, and USERGROUP_ID exists in both tables, so a bare name would be ambiguous.
		switch (property.toUpperCase(Locale.ROOT)) {
		case "NAME":
			return "SU.NAME";
		case "FULLNAME":
			return "SU.FULLNAME";
		case "ACTIVE":
			return "SU.ACTIVE";
		case "USERGROUP_ID":
			return "SU.USERGROUP_ID";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	/**
	 * The where text is appended directly to SELECT, so it must begin with a space. Parameters are
	 * bound in order from index 1.
	 */
	private List<SysUserProfile> select(String where, Object... params) throws ServerArchipelException {
		List<SysUserProfile> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + where);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new SysUserProfile()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private SysUserProfile first(String where, Object... params) throws ServerArchipelException {
		List<SysUserProfile> l = select(where, params);
		// All matching rows are read, and only the first is kept. The result is null when nothing
		// matches.
		return l.isEmpty() ? null : l.get(0);
	}

	private static int update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			// Returns the number of rows changed. After a handled error it returns 0.
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Collects the first column of every row as the raw JDBC object, in query order.
	 */
	private static List<Object> column(String sql, Object... params) throws ServerArchipelException {
		List<Object> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getObject(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private static long number(String sql, Object... params) throws ServerArchipelException {
		List<Object> l = column(sql, params);
		// Gives -1 both for no row and for a NULL value. min() over no rows yields one NULL row,
		// so it maps to -1, while count(*) always yields a number.
		return l.isEmpty() || l.get(0) == null ? -1 : ((Number) l.get(0)).longValue();
	}

	@Override
	public SysUserProfile findSysUser(String userName, String password) throws ServerArchipelException {
		// The user is found first, case-insensitively. The hash is then checked against the name
		// it was made with, which is PASSWORDNAME after a rename and NAME otherwise, not against
		// the name that was typed.
		if (userName == null || password == null) {
			return null;
		}
		SysUserProfile sup = findSysUser(userName);
		if (sup == null) {
			return null;
		}
		// Row 0 exists because sup was just loaded by this key.
		Object[] stored = SqlRows.rows("select nvl(PASSWORDNAME, NAME), PASSWORDHASH from SYSTEMUSER where SYSTEMUSER_ID = ?", sup.getID()).get(0);
		return matches((String) stored[0], password, stored[1]) ? sup : null;
	}

	@Override
	public SysUserProfile findSysUser(String userName) throws ServerArchipelException {
		// The parameter is upper-cased with the same rule as the column. There is no order by, so
		// if names differ only in case, the row returned is whichever the database yields first.
		return userName == null ? null : first(" where upper(SU.NAME) = ?", userName.toUpperCase(Locale.ROOT));
	}

	@Override
	public SysUserProfile getSysUserProfileByUsername(String userName) throws ServerArchipelException {
		return findSysUser(userName);
	}

	@Override
	public boolean isSingleTaskSysUser(long sysUserId, long taskId) throws ServerArchipelException {
		// A missing user gives -1, so the result is false.
		return number("select SINGLETASK from SYSTEMUSER where SYSTEMUSER_ID = ?", sysUserId) == 1;
	}

	/** The first business unit the current user's group may work in; the first of all when its group has none. */
	@Override
	public BusinessUnit firstBusinessUnit() throws ServerArchipelException {
		// Takes the lowest business unit id linked to the current user's group. When the group has
		// none, min() is NULL, number() gives -1, and the fallback picks the lowest id of all.
		long id = number("select min(BUG.BUSINESSUNIT_ID) from BUSINESSUNITSPERUSERGROUP BUG join SYSTEMUSER SU on SU.USERGROUP_ID = BUG.USERGROUP_ID "
				+ "where SU.SYSTEMUSER_ID = ?", AppServer.getCurrentSysUserID());
		if (id <= 0) {
			id = number("select min(BUSINESSUNIT_ID) from BUSINESSUNIT");
		}
		if (id <= 0) {
			return null;
		}
		BusinessUnit bu = new BusinessUnit(id);
		// Only the id is known at this point; the BusinessUnit delegate fills in the rest.
		getPersistenceDelegateByPO(BusinessUnit.class).load(bu);
		return bu;
	}

	/** The program's own administrator, ABSADM. */
	@Override
	public SysUserProfile getABSSysUser() throws ServerArchipelException {
		return findSysUser("ABSADM");
	}

	@Override
	public void updateUserForLogOut(long sysUserId) throws ServerArchipelException {
		// greatest keeps the counter from going below zero. A value of 1 becomes 0, and a repeated
		// logout at 0 stays 0.
		update("update SYSTEMUSER set LOGGEDIN = greatest(LOGGEDIN - 1, 0), LASTLOGOUT = systimestamp where SYSTEMUSER_ID = ?", sysUserId);
	}

	@Override
	public int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupId) throws ServerArchipelException {
		// Counts the group's users whose PASSWORDHASH is NULL.
		return (int) number("select count(*) from SYSTEMUSER where USERGROUP_ID = ? and PASSWORDHASH is null", userGroupId);
	}

	/** The ids of the plants of the business units the user's group may work in. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public ArrayList getPlantsForUserGroup(long sysUserID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// distinct removes plants reached through more than one business unit. Each id is turned
		// into a Long.
		for (Object id : column("select distinct BU.PLANT_ID from BUSINESSUNITSPERUSERGROUP BUG join SYSTEMUSER SU on SU.USERGROUP_ID = BUG.USERGROUP_ID "
				+ "join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID where SU.SYSTEMUSER_ID = ? order by BU.PLANT_ID", sysUserID)) {
			result.add(((Number) id).longValue());
		}
		return result;
	}

	@Override
	public void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException {
		// Applies to every user in the group, whatever their current flag.
		update("update SYSTEMUSER set CHANGEPASSWORDNEXTLOGIN = 1 where USERGROUP_ID = ?", userGroupID);
	}

	@Override
	public long findSysUserForEmployee(long employeeId) throws ServerArchipelException {
		// When an employee has several users, the lowest id wins. The result is -1 when there is
		// none.
		return number("select min(SYSTEMUSER_ID) from SYSTEMUSER where EMPLOYEE_ID = ?", employeeId);
	}

	@Override
	public String getUserNameByID(long sysUserId) throws ServerArchipelException {
		return getUserNameByID(sysUserId, false);
	}

	/** The login name, or the full name when it is to be shown for an organizational unit. */
	@Override
	public String getUserNameByID(long id, boolean forOrganizationalUnit) throws ServerArchipelException {
		// Only one of two fixed column names goes into the SQL text. The result is null when no
		// such user exists.
		List<Object> l = column("select " + (forOrganizationalUnit ? "FULLNAME" : "NAME") + " from SYSTEMUSER where SYSTEMUSER_ID = ?", id);
		return l.isEmpty() ? null : (String) l.get(0);
	}

	@Override
	public void updateUsersForChangePasswordForWebService(long userGroupID, String doChangePassword, Boolean allowChangeByUser,
			Boolean stayPermanent) throws ServerArchipelException {
		// nvl(?, column) keeps the current value when the Boolean is null. doChangePassword "y" or
		// "Y" gives 1, and anything else, including null, gives 0. For example, ("N", true, null)
		// sets 0 and 1 and leaves STAYPERMANENT as it is.
		update("update SYSTEMUSER set CHANGEPASSWORDNEXTLOGIN = ?, CHANGEPASSWORDBYUSER = nvl(?, CHANGEPASSWORDBYUSER), "
				+ "STAYPERMANENT = nvl(?, STAYPERMANENT) where USERGROUP_ID = ?", "Y".equalsIgnoreCase(doChangePassword) ? 1 : 0,
				allowChangeByUser == null ? null : (allowChangeByUser ? 1 : 0), stayPermanent == null ? null : (stayPermanent ? 1 : 0),
				userGroupID);
	}

	@Override
	public long getEmployeeByID(long systemuser_id) throws ServerArchipelException {
		// Gives -1 for an unknown user as well as for a user with no employee.
		return number("select EMPLOYEE_ID from SYSTEMUSER where SYSTEMUSER_ID = ?", systemuser_id);
	}

	@Override
	public Language getLanguageFromSystemUser(String username) throws ServerArchipelException {
		SysUserProfile sup = findSysUser(username);
		if (sup == null || sup.getLanguage() == null) {
			return null;
		}
		// The language from read() holds only its id and code, so it is loaded in full here.
		getPersistenceDelegateByPO(Language.class).load(sup.getLanguage());
		return sup.getLanguage();
	}

	/** Gives the current user the language with the code. */
	@Override
	public void updateLanguageFromSystemUser(String languageCode) throws ServerArchipelException {
		// If no language has the code, the subquery yields NULL and the user's LANGUAGE_ID is
		// cleared.
		update("update SYSTEMUSER set LANGUAGE_ID = (select LANGUAGE_ID from LANGUAGES where CODE = ?) where SYSTEMUSER_ID = ?", languageCode,
				AppServer.getCurrentSysUserID());
	}

	@Override
	public SysUserProfile getSystemUserByEmployee(long employeeId, boolean activeOnly) throws ServerArchipelException {
		// Ordering by key makes the lowest matching user id the one returned.
		return first(" where SU.EMPLOYEE_ID = ?" + (activeOnly ? " and SU.ACTIVE = 1" : "") + " order by SU.SYSTEMUSER_ID", employeeId);
	}

	@Override
	public List<String> getAllABSUsersThatDontHaveDomainUsers() throws ServerArchipelException {
		List<String> result = new ArrayList<>();
		for (Object name : column("select NAME from SYSTEMUSER where DOMAINUSER is null order by NAME")) {
			result.add((String) name);
		}
		return result;
	}

	@Override
	public Set<String> getDomainUsersThatHaveABSUsers(Set<String> users) throws ServerArchipelException {
		Set<String> result = new HashSet<>();
		// Both sides are compared in upper case, but the caller's own spelling is returned. For
		// example, input "abc" matches a stored "ABC" and "abc" is added.
		for (Object name : column("select upper(DOMAINUSER) from SYSTEMUSER where DOMAINUSER is not null")) {
			for (String u : users) {
				if (u.toUpperCase(Locale.ROOT).equals(name)) {
					result.add(u);
				}
			}
		}
		return result;
	}

	@Override
	public int getNumberOfUsersForUserGroup(long userGroupId) throws ServerArchipelException {
		return (int) number("select count(*) from SYSTEMUSER where USERGROUP_ID = ?", userGroupId);
	}

	@Override
	public void updateSystemUserAndTimestamp(long systemUserId, long expires, Timestamp newDate) throws ServerArchipelException {
		// Sets only expiry and change time; the hash and the next-login flag are left as they are.
		update("update SYSTEMUSER set PASSWORDEXPIRES = ?, PASSWORDCHANGETIMESTAMP = ? where SYSTEMUSER_ID = ?", expires, newDate, systemUserId);
	}

	/** The system user of the route manager of the route the contact's stop is on. */
	@Override
	public SysUserProfile getRouteMangerSystemUserForRouteControl(long contactId) throws ServerArchipelException {
		// If the contact or its route has no manager, the subquery is NULL and the result is null.
		return first(" where SU.EMPLOYEE_ID = (select R.ROUTEMANAGER_ID from CONTACT C join STOP S on S.STOP_ID = C.STOP_ID "
				+ "join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where C.CONTACT_ID = ?)",
				contactId);
	}

	@Override
	public void updateIncorrectLogins(long sysUserID, int incorrectLogins) throws ServerArchipelException {
		// Stores the given count as is; the caller does any counting.
		update("update SYSTEMUSER set INCORRECTLOGINS = ? where SYSTEMUSER_ID = ?", incorrectLogins, sysUserID);
	}

	@Override
	public ArrayList<SysUserProfile> getSystemUsersMinimalInfo(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		// A null condition means no WHERE clause. The criteria's own values are bound by
		// doBindVariables, not by bindValue as in select().
		String where = getSQLWhere(selectionCriteria);
		ArrayList<SysUserProfile> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by SU.NAME");
			doBindVariables(stmt, selectionCriteria);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new SysUserProfile()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** Whether the current user's group may only read in the dialog. */
	@Override
	public boolean isReadOnlyAccesToDialog(String dialogCode) throws ServerArchipelException {
		// Any matching access right marked 'Y' for the dialog through the current user's group
		// makes the answer true.
		return number("select count(*) from ACCESSRIGHTSPERUSERGROUP AR join MENUITEM MI on MI.MENUITEM_ID = AR.MENUITEM_ID "
				+ "join DIALOGS D on D.DIALOG_ID = MI.DIALOG_ID join SYSTEMUSER SU on SU.USERGROUP_ID = AR.USERGROUP_ID "
				+ "where AR.READONLY = 'Y' and D.CODE = ? and SU.SYSTEMUSER_ID = ?", dialogCode, AppServer.getCurrentSysUserID()) > 0;
	}

	@Override
	public SysUserProfile getMinSystemUser() throws ServerArchipelException {
		// Returns the user with the lowest key, or null for an empty table.
		return first(" where SU.SYSTEMUSER_ID = (select min(SYSTEMUSER_ID) from SYSTEMUSER)");
	}

	@Override
	public List<SysUserProfile> getSystemUserList() throws ServerArchipelException {
		return select(" order by SU.NAME");
	}

	@Override
	public void updatePassword(long sysUserId, String password) throws ServerArchipelException {
		// The new hash uses the current NAME. Clearing PASSWORDNAME makes later checks use NAME
		// again, and the next-login flag is reset.
		String name = getUserNameByID(sysUserId);
		update("update SYSTEMUSER set PASSWORDHASH = ?, PASSWORDNAME = null, PASSWORDCHANGETIMESTAMP = systimestamp, CHANGEPASSWORDNEXTLOGIN = 0 "
				+ "where SYSTEMUSER_ID = ?",
				hash(name, password), sysUserId);
	}
}
