package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Web user.
 */
public class WEBUser extends PersistentObject {

	public static final int EMAIL_OK = 0;
	public static final int EMAIL_INVALID = 1;
	public static final int EMAIL_OLD_MISMATCH = 2;

	private String email;

	public WEBUser() {
	}

	public WEBUser(long id) {
		super(id);
	}

	/** Checks a change of the e-mail address: 0 when it may be stored, 1 when the new address is not valid, 2 when the old one is not the user's. */
	public int validateEmail(String oldEmail, String newEmail) {
		if (newEmail == null || !newEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return EMAIL_INVALID;
		}
		// The new address is checked first, so when both are wrong the result is 1. A user with no
		// stored address accepts any old address, and case is ignored.
		if (email != null && !email.equalsIgnoreCase(oldEmail)) {
			return EMAIL_OLD_MISMATCH;
		}
		return EMAIL_OK;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	private String loginName;
	private String name;
	private boolean active;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
