/*
 * Persistent record tying a WEBUser to a page, a property name and a text value. Only the
 * no-argument constructor exists, so every field starts null and any key comes from inherited
 * methods; the accessors store values unchanged.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.customer.WEBUser;
import obvatia.bl.PersistentObject;

/**
 * WebUserSearchSettings.
 */
public class WebUserSearchSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WEBUser webUser;

	private String page;
	private String property;
	private String value;

	public WebUserSearchSettings() {
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
