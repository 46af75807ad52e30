/*
 * Login request bean carrying two client-supplied strings, the app version and the mobile user;
 * both stay null until their setters run.
 */
package obvatia.dto.tla.request;

import java.io.Serializable;

/**
 * Login of the Truck Load Assistant.
 */
public class TLALoginRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as free text, so no version format is checked here.
	 */
	private String appVersion;
	private String mobileUser;

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getMobileUser() {
		return mobileUser;
	}

	public void setMobileUser(String mobileUser) {
		this.mobileUser = mobileUser;
	}
}
