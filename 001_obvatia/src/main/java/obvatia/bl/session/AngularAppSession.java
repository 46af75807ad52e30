package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;

/**
 * Session of the Angular web application, known by the uuid the browser sends.
 */
public class AngularAppSession extends Session {

	private static final long serialVersionUID = 1L;

	private final String uuid;

	public AngularAppSession(long sessionID, SysUserProfile sysUserProfile, String uuid) {
		// The session is known only by a uuid fixed at construction. The other Session arguments
		// take the same constants as in FirebaseSession.
		super(sessionID, sysUserProfile, false, null, null, 0);
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}
}
