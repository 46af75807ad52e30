package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;

/**
 * Session of a device that registered for push notifications, known by its Firebase session id.
 */
public class FirebaseSession extends Session {

	private static final long serialVersionUID = 1L;

	private final String uuid;

	public FirebaseSession(long sessionID, SysUserProfile sysUserProfile, String uuid) {
		super(sessionID, sysUserProfile, false, null, null, 0);
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}
}
