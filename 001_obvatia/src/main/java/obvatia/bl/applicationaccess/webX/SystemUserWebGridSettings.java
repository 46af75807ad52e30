package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

/**
 * The grid layout a system user saved for a page of the web application
 * (table SYSTEMUSERWEBGRIDSETTINGS; SYSTEMUSER_ID is the user it belongs to).
 */
public class SystemUserWebGridSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The owning user is not a field of this class. It lives only in the SYSTEMUSER_ID column of
	 * the table.
	 */
	private String component;
	/**
	 * Stored exactly as given. This class does not parse it.
	 */
	private String value;

	public SystemUserWebGridSettings() {
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
