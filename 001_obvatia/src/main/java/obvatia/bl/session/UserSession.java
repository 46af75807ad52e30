/*
 * Serializable client copy of a session, filled by Session.toUserSession with six fields: UUID,
 * user profile, business unit, both languages and workstation. It holds no logic, and each setter
 * stores the reference it is given. Session state such as the type, locks, batches, flags,
 * last-use time and cache is not carried.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;

/**
 * The client's copy of its session: the parts a client may read and send back to change.
 */
public class UserSession implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches the UUID of the Session this copy was made from.
	 */
	private String sessionUUID;
	private SysUserProfile sysUserProfile;
	private BusinessUnit businessUnit;
	private Language currentLanguage;
	private Language currentLanguageForMenu;
	private Workstation workstation;

	public String getSessionUUID() {
		return sessionUUID;
	}

	public void setSessionUUID(String sessionUUID) {
		this.sessionUUID = sessionUUID;
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	/**
	 * Unlike Session.setBusinessUnit, this setter never checks a lock and throws nothing.
	 */
	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(Language currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	public Language getCurrentLanguageForMenu() {
		return currentLanguageForMenu;
	}

	public void setCurrentLanguageForMenu(Language currentLanguageForMenu) {
		this.currentLanguageForMenu = currentLanguageForMenu;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
