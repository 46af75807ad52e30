/*
 * Holds the profile of one system user: login and full name, linked employee, language and user
 * group, password state, and flags such as active and logged in. Apart from the getters and
 * setters, fillDefaultValues sets the state a new profile starts with.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
import obvatia.bl.PersistentObject;

/**
 * A system user (table SYSTEMUSER): login name, group, language and password state.
 */
public class SysUserProfile extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Employee employee;
	private String fullName;
	private Language language;
	/**
	 * An int rather than a boolean; fillDefaultValues sets it to 0.
	 */
	private int loggedIn;
	private String name;
	private Timestamp passwordChangeTimeStamp;
	private int passwordExpires;
	private UserGroup userGroup;
	/**
	 * Starts as false on a new object; only fillDefaultValues or setActive make it true.
	 */
	private boolean active;
	private boolean changePasswordNexLogin;
	private boolean singleTaskSysUser;
	private boolean serverSession;

	public SysUserProfile() {
	}

	/**
	 * Sets only the id; every reference stays null and every flag stays false, including active,
	 * until fillDefaultValues or the setters change them.
	 */
	public SysUserProfile(long id) {
		setID(id);
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public int getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(int loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Timestamp getPasswordChangeTimeStamp() {
		return passwordChangeTimeStamp;
	}

	public void setPasswordChangeTimeStamp(Timestamp passwordChangeTimeStamp) {
		this.passwordChangeTimeStamp = passwordChangeTimeStamp;
	}

	public int getPasswordExpires() {
		return passwordExpires;
	}

	public void setPasswordExpires(int passwordExpires) {
		this.passwordExpires = passwordExpires;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isChangePasswordNexLogin() {
		return changePasswordNexLogin;
	}

	public void setChangePasswordNexLogin(boolean changePasswordNexLogin) {
		this.changePasswordNexLogin = changePasswordNexLogin;
	}

	public boolean isSingleTaskSysUser() {
		return singleTaskSysUser;
	}

	public void setSingleTaskSysUser(boolean singleTaskSysUser) {
		this.singleTaskSysUser = singleTaskSysUser;
	}

	public boolean isServerSession() {
		return serverSession;
	}

	public void setServerSession(boolean serverSession) {
		this.serverSession = serverSession;
	}

	/**
	 * The values of a new profile: active, password never expiring, no forced change.
	 */
	public void fillDefaultValues() {
		// Leaves the names, employee, language, group, password change time and serverSession
		// untouched, so calling it on a filled profile does not clear them.
		active = true;
		passwordExpires = 0;
		changePasswordNexLogin = false;
		singleTaskSysUser = false;
		loggedIn = 0;
	}
}
