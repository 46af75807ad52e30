/*
 * Base request that carries the caller context shared by requests such as
 * LoadMatCarryUnitAsExtraUnitRequest: the application version, the mobile user and password, the
 * plant code and the mobile device code.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Base of Route Assistant requests: who calls, from which device and plant.
 */
public class RARequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All five fields are Strings with no checks here, so each may be null or empty, and any
	 * validation falls to the code that reads the request.
	 */
	private String appVersion;
	private String mobileUser;
	private String password;
	private String plantCode;
	private String mobileDeviceCode;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}

	public void setMobileDeviceCode(String mobileDeviceCode) {
		this.mobileDeviceCode = mobileDeviceCode;
	}
}
