package obvatia.bl.webservices;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.dal.webservices.PDMobileApps;

/**
 * Base of the mobile web services used by logged-in system users (Packing, Bulk Packing and Truck
 * Load Assistant): the user of the call's session.
 */
public abstract class MobileUserWS extends GenericService {

	protected static PDMobileApps pdMobileApps() {
		return Main.getBean(PDMobileApps.class);
	}

	/**
	 * -1 when the session has no system user profile, rather than an exception.
	 */
	protected long getSysUserID() {
		SysUserProfile user = getSession().getSysUserProfile();
		return user == null ? -1 : user.getID();
	}

	/**
	 * Null when the session has no system user profile.
	 */
	protected String getSysUserName() {
		SysUserProfile user = getSession().getSysUserProfile();
		return user == null ? null : user.getName();
	}
}
