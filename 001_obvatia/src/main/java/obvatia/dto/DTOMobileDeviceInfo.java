/*
 * Keeps each caller detail as a plain mutable field, filled either by the eight-argument
 * constructor or by the setters, with nothing validated. The OS version is the one field the full
 * constructor leaves out, so it is set only through its own setter. Apart from the numeric system
 * user ID, every field is a String.
 */
package obvatia.dto;

import java.io.Serializable;

/**
 * Who calls from a mobile app: app code and version, user and password, plant, device, installation UUID and OS version.
 */
public class DTOMobileDeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appCode;
	private String appVersion;
	private String mobileUser;
	/**
	 * Kept as a plain String and written along with the other fields whenever the object is
	 * serialized.
	 */
	private String password;
	private String plantCode;
	private String mobileDeviceCode;
	private String uuid;
	/**
	 * Numeric system user ID; 0 in an instance built with the empty constructor.
	 */
	private long sysUserID;
	/**
	 * Not in the full constructor, so it stays null unless setOsVersion is called.
	 */
	private String osVersion;

	public DTOMobileDeviceInfo() {
	}

	/**
	 * Sets every field except osVersion, in the order the parameters are listed; none of the
	 * values is checked.
	 */
	public DTOMobileDeviceInfo(String appCode, String appVersion, String mobileUser, String password, String plantCode, String mobileDeviceCode, String uuid, long sysUserID) {
		this.appCode = appCode;
		this.appVersion = appVersion;
		this.mobileUser = mobileUser;
		this.password = password;
		this.plantCode = plantCode;
		this.mobileDeviceCode = mobileDeviceCode;
		this.uuid = uuid;
		this.sysUserID = sysUserID;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getSysUserID() {
		return sysUserID;
	}

	public void setSysUserID(long sysUserID) {
		this.sysUserID = sysUserID;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
}
