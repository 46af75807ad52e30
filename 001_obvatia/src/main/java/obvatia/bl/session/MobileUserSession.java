package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.MobileDevice;

/**
 * Session of a mobile app user (route, packing, truck loading assistants), tied to its device.
 */
public class MobileUserSession extends Session {

	private static final long serialVersionUID = 1L;

	private MobileDevice mobileDevice;
	private String uuid;

	public MobileUserSession(long sessionID, SysUserProfile sysUserProfile) {
		// Mobile sessions carry no workstation, IP address or client port, and conversion is off.
		super(sessionID, sysUserProfile, false, null, null, 0);
	}

	/**
	 * Each of these two constructors sets only one of device and uuid; the other stays null.
	 */
	public MobileUserSession(long sessionID, SysUserProfile sysUserProfile, MobileDevice mobileDevice) {
		this(sessionID, sysUserProfile);
		this.mobileDevice = mobileDevice;
	}

	public MobileUserSession(long sessionID, SysUserProfile sysUserProfile, String uuid) {
		this(sessionID, sysUserProfile);
		this.uuid = uuid;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	/**
	 * The device's own identifier, when the session was opened without a registered device.
	 */
	public String getUuid() {
		return uuid;
	}
}
