/*
 * Server services shared by internal modules: database locale and time zone, Oracle version
 * checks, log paths, batch lock lookup, per-session packing note line tracking, and creation of
 * web, mobile and REST sessions.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.DTOCode;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Server services that the server's own modules (web services, REST, packing) use alike.
 */
public interface IAppServerCommon {

	ArrayList<String> getDatabaseSettingsLocaleAndTimezone();

	boolean isNoCommitParameterSet();

	boolean isImportedSSForDebug();

	boolean isOracleVersionGreaterOrEqualWith(int major, int minor);

	String getLogFolder();

	String getFileName(String pathOnServer);

	DTOCode getBatchLockedInfo(Session excludeSession);

	/**
	 * Register, unregister and isPackingNoteLineProcessedByOtherSession work as a set;
	 * unregistering takes only the session, not a line id.
	 */
	void registerPackingNoteLinePerSession(Session session, long packingNoteLineId);

	void unregisterPackingNoteLinePerSession(Session session);

	boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLineId);

	UserSession getUserSession();

	/**
	 * Both session factories may throw SessionLockedException.
	 */
	Session addSessionAndUserForWebMobile(String userName, SysUserProfile sysUserProfile, Workstation ws) throws SessionLockedException;

	Session addSessionAndUserForRestApi(SysUserProfile sysUserProfile, Workstation workstation, BusinessUnit bu, String ipAddress)
			throws SessionLockedException;

	String displaySessionInformation(Session session);

	void logMessage(Logger logger, String message);

	boolean isApplicationServerStarted();
}
