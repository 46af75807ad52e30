package obvatia.bl.applicationaccess.webX;

/**
 * SystemUserWebGridSettings.
 */
public class SystemUserWebGridSettings implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String component;
	private String value;
	private long systemUserID;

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

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}
}
