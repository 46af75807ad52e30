package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A group of system users (table USERGROUP): their kind of licence seat, menu rights and
 * password rules.
 */
public class UserGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, so an unset department reads as 0.
	 */
	private int dashboardDepartment;



	private String code;
	private boolean singleTask;
	/**
	 * Defaults to true, unlike the other flags, so a new group lets its users change passwords
	 * until this is cleared.
	 */
	private boolean allowChangePassword = true;
	private int passwordComplexity;
	/**
	 * 0 when unset. This class does not check it against passwordComplexity or any upper bound.
	 */
	private int minPasswordLength;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	public void setSingleTask(boolean singleTask) {
		this.singleTask = singleTask;
	}

	public boolean isAllowChangePassword() {
		return allowChangePassword;
	}

	public void setAllowChangePassword(boolean allowChangePassword) {
		this.allowChangePassword = allowChangePassword;
	}

	/** 0 any password, 1 letters and digits, 2 also upper and lower case and another character. */
	public int getPasswordComplexity() {
		return passwordComplexity;
	}

	public void setPasswordComplexity(int passwordComplexity) {
		this.passwordComplexity = passwordComplexity;
	}

	public int getMinPasswordLength() {
		return minPasswordLength;
	}

	public void setMinPasswordLength(int minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	public UserGroup() {
	}

	public UserGroup(long id) {
		setID(id);
	}

	public int getDashboardDepartment() {
		return dashboardDepartment;
	}

	public void setDashboardDepartment(int dashboardDepartment) {
		this.dashboardDepartment = dashboardDepartment;
	}
}
