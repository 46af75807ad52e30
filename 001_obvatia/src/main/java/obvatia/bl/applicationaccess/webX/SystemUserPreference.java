package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

/**
 * One preference of a system user in the web application (table SYSTEMUSERPREFERENCE), a
 * value under a preference name.
 */
public class SystemUserPreference extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Name and value are free text. This class does not check that a name appears only once per
	 * user.
	 */
	private String name;
	private String value;

	public SystemUserPreference() {
	}

	/**
	 * Passes the ID to the PersistentObject constructor. Name and value stay null.
	 */
	public SystemUserPreference(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
