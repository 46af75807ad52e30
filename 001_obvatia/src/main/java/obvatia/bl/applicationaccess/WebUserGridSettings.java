/*
 * Persistent record tying a WEBUser to a page name and a text value. Only the no-argument
 * constructor exists, so every field starts null and any key comes from inherited methods.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.customer.WEBUser;
import obvatia.bl.PersistentObject;

/**
 * WebUserGridSettings.
 */
public class WebUserGridSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WEBUser webUser;

	private String page;
	private String value;

	public WebUserGridSettings() {
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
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
