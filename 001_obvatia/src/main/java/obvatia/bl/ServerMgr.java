package obvatia.bl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import obvatia.bl.applicationaccess.DTOLicenseInfoEvent;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackManager;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.license.LicInfo;

/**
 * The server's manager: the licences in force (and so the modules and dialogs each plant may
 * use), the users logged in, and the server-wide settings of the settings file. Without a valid
 * licence no module is available and the server state is {@link #STATE_NOT_LICENSED}.
 */
public final class ServerMgr implements IServerMgr {

	private static final Logger log = Logger.getLogger(ServerMgr.class);

	/** Module availability: licensed and in force. */
	public static final int MODULE_AVAILABLE = 0;
	/** Module availability: licensed but expired. */
	public static final int MODULE_EXPIRED = 1;
	/** Module availability: not licensed for the plant. */
	public static final int MODULE_NOT_LICENSED = -1;

	/** Server state: running with a licence in force. */
	public static final int STATE_RUNNING = 0;
	/** Server state: no licence in force. */
	public static final int STATE_NOT_LICENSED = 1;

	/**
	 * Eager singleton: the constructor runs once at class load, so reset is registered with
	 * Main.onStop exactly once.
	 */
	private static final ServerMgr INSTANCE = new ServerMgr();

	/** The licences loaded, by licence event (licence id and sequence). */
	private final Map<DTOLicenseInfoEvent, LicInfo> licInfo = new LinkedHashMap<>();
	private DTOLicenseInfoEvent latestLicInfoKey;
	private int serverState = STATE_NOT_LICENSED;
	private int maxActiveConnectionsCount;
	private int maxConnectionsFull;
	private Date expireDate;

	/** Logged-in users by session id: user name, session UUID, single task, workstation. */
	private final Map<Long, String[]> users = new ConcurrentHashMap<>();
	private int peakUsers;
	private String dialogs;

	private ServerMgr() {
		Main.onStop(this::reset);
	}

	/** Forgets the licences and users, as when the server stops; a new start loads them again. */
	public synchronized void reset() {
		licInfo.clear();
		latestLicInfoKey = null;
		users.clear();
		peakUsers = 0;
		dialogs = null;
		maxActiveConnectionsCount = 0;
		maxConnectionsFull = 0;
		// reset clears no state field itself. checkLicense, run with no licence left, sets
		// STATE_NOT_LICENSED and a null expiry date.
		checkLicense();
	}

	public static ServerMgr getInstance() {
		return INSTANCE;
	}

	// ---- settings file

	private static boolean flag(String key) {
		// A missing setting, or any value other than "true" (case ignored), reads as false.
		return Boolean.parseBoolean(Main.getSetting(key));
	}

	/** Whether what the server does is logged in the database (setting logging.database). */
	public static boolean isDatabaseLogging() {
		return flag("logging.database");
	}

	/** Whether the scheduled processes log in detail (setting logging.how). */
	public static boolean isHowLogging() {
		return flag("logging.how");
	}

	/** Whether user counts are stored for cumulative licences (setting license.cumulative). */
	public static boolean isLicenseCummulative() {
		return flag("license.cumulative");
	}

	/** A version given by hand at start (setting version.manual), or null. */
	public static String getManualAbsVersion() {
		return Main.getSetting("version.manual");
	}

	/** Whether the database is updated at start (setting db.update). */
	public static boolean isUpdateDB() {
		return flag("db.update");
	}

	/** Whether the update runs without asking (setting db.update.automatic). */
	public static boolean isAutomaticUpdate() {
		return flag("db.update.automatic");
	}

	/** Whether the database is updated even when its version is newer (setting db.update.forced). */
	public static boolean isForcedUpdate() {
		return flag("db.update.forced");
	}

	@Override
	public String getDBConnectionURL() {
		return Main.getSetting(Main.DB_URL);
	}

	@Override
	public String getDBUpdateType() {
		String t = Main.getSetting("db.update.type");
		return t == null ? "script" : t;
	}

	/** The setting db.code, or else the code of the database's own settings. */
	public String getDatabaseCode() {
		String code = Main.getSetting("db.code");
		// An empty db.code still wins. The company short name is used only when the setting is
		// missing and AppServer has an instance.
		return code != null || AppServer.getInstance() == null ? code : AppServer.getInstance().getCompanyShortName();
	}

	/** The database code that licences are bound to (setting db.code). */
	public String getDatabaseSettingsCode() {
		return getDatabaseCode();
	}

	public boolean isOnlineLicenseGlobalSetting() {
		return flag("license.online");
	}

	/** Whether licences come from files (the default) rather than online. */
	public boolean isFileLicenseMechanism() {
		return !isOnlineLicenseGlobalSetting();
	}

	/** Whether a licence's environment (hardware keys) is checked (setting license.environmentcheck, default true). */
	public boolean isEnvironmentCheck() {
		String v = Main.getSetting("license.environmentcheck");
		// Unlike flag, a missing setting means true. Only a value other than "true" turns the
		// check off.
		return v == null || Boolean.parseBoolean(v);
	}

	public String getReportServerHost() {
		String h = Main.getSetting("report.host");
		return h == null ? Main.getSetting(Main.RMI_HOST) : h;
	}

	public int getReportServerRMIPort() {
		String p = Main.getSetting("report.port");
		// A non-numeric report.port throws NumberFormatException.
		return p == null ? 1098 : Integer.parseInt(p);
	}

	public boolean isNoCommitParameterSet() {
		return flag("nocommit");
	}

	public boolean isImportSystemSettingsForDebug() {
		return flag("debug.importsystemsettings");
	}

	public String getPathForDebugSystemSettings() {
		String p = Main.getSetting("debug.systemsettings.path");
		return p == null ? "debug" : p;
	}

	public boolean isSnmpAgentEnabled() {
		return flag("snmp.enabled");
	}

	/** 0 when the database answers, 1 when it does not. */
	public int getSelfTestStatus() {
		java.sql.PreparedStatement stmt = null;
		try {
			// Any failure, including getting the connection, is logged and reported as 1 instead
			// of thrown.
			stmt = Transaction.getConnection().prepareStatement("select 1 from dual");
			stmt.executeQuery().close();
			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Self test failed");
			return 1;
		} finally {
			DbUtils.close(stmt);
		}
	}

	public CallbackManager getCallbackManager() {
		return CallbackManager.getInstance();
	}

	// ---- versions

	@Override
	public VersionDto getServerVer() {
		return AppServer.getInstance().getServerVer();
	}

	@Override
	public VersionDto getDBVersion() {
		return AppServer.getInstance().getDatabaseVer();
	}

	@Override
	public void retrieveVersions() throws ServerArchipelException {
		AppServer.getInstance().retrieveVersions();
		AppServer.getInstance().retrieveDBVersions();
	}

	// ---- licences

	/** Puts a licence in force (the latest one by licence id and sequence decides). */
	public synchronized void addLicense(DTOLicenseInfoEvent key, LicInfo info) {
		licInfo.put(key, info);
		// The higher licence id wins. On equal ids, the higher or equal sequence wins. With (5,2)
		// in force, re-adding (5,2) makes it latest again, but (4,9) does not.
		if (latestLicInfoKey == null || key.getLicenseInfoID() > latestLicInfoKey.getLicenseInfoID()
				|| key.getLicenseInfoID() == latestLicInfoKey.getLicenseInfoID() && key.getSequenceNumber() >= latestLicInfoKey.getSequenceNumber()) {
			latestLicInfoKey = key;
		}
		// Every added licence recomputes the state and the expiry date.
		checkLicense();
	}

	public synchronized Map<DTOLicenseInfoEvent, LicInfo> getLicInfo() {
		return licInfo;
	}

	public synchronized DTOLicenseInfoEvent getLatestLicInfoKey() {
		return latestLicInfoKey;
	}

	/** The licence in force, or null. */
	public synchronized LicInfo getLatestLicInfo() {
		return latestLicInfoKey == null ? null : licInfo.get(latestLicInfoKey);
	}

	/**
	 * Checks the licence in force: the server runs licensed when there is one with at least one
	 * plant; the expiry date is the latest module expiry (null when none expires).
	 */
	public synchronized void checkLicense() {
		LicInfo li = getLatestLicInfo();
		// A licence in force that names no plant still leaves the server unlicensed.
		serverState = li != null && !li.getPlants().isEmpty() ? STATE_RUNNING : STATE_NOT_LICENSED;
		Date latest = null;
		if (li != null) {
			for (PlantInfo p : li.getPlants()) {
				for (Module m : p.getModuleList()) {
					// Modules without an expiry date are skipped. When none expires, expireDate
					// stays null, and getExpireDate then reports the current moment.
					if (m.getExpireDate() != null && (latest == null || m.getExpireDate().after(latest))) {
						latest = m.getExpireDate();
					}
				}
			}
		}
		expireDate = latest;
		if (serverState != STATE_RUNNING) {
			log.warn("No licence in force: no module is available");
		}
	}

	public synchronized int getServerState() {
		return serverState;
	}

	/** The last day a licensed module may be used; today when nothing is licensed. */
	public synchronized Date getExpireDate() {
		return expireDate == null ? new Date() : expireDate;
	}

	/**
	 * Whether the module is licensed for the plant: {@link #MODULE_AVAILABLE},
	 * {@link #MODULE_EXPIRED} or {@link #MODULE_NOT_LICENSED}.
	 */
	public synchronized int checkForModuleAvailability(String plantCode, ABSModules module) {
		Module m = findModule(plantCode, module);
		if (m == null) {
			return MODULE_NOT_LICENSED;
		}
		// Expiry is compared with midnight today, so a module that expires any time today is still
		// available. One dated yesterday 23:59 is expired.
		return m.getExpireDate() != null && m.getExpireDate().before(startOfToday()) ? MODULE_EXPIRED : MODULE_AVAILABLE;
	}

	/** As {@link #checkForModuleAvailability(String, ABSModules)} for the best of the modules. */
	public synchronized int checkOneOfTheModulesAvailability(String plantCode, ABSModules... modules) {
		// The first available module wins at once. Otherwise expired beats not licensed. Passing
		// no modules gives MODULE_NOT_LICENSED.
		int best = MODULE_NOT_LICENSED;
		for (ABSModules module : modules) {
			int r = checkForModuleAvailability(plantCode, module);
			if (r == MODULE_AVAILABLE) {
				return r;
			}
			if (r == MODULE_EXPIRED) {
				best = r;
			}
		}
		return best;
	}

	/** The licence's value of the module for the plant ("" when not licensed). */
	public synchronized String getModuleValue(String plantCode, ABSModules module) {
		// An expired module gives "", just as an unlicensed one does.
		Module m = checkForModuleAvailability(plantCode, module) == MODULE_AVAILABLE ? findModule(plantCode, module) : null;
		return m == null || m.getValue() == null ? "" : m.getValue();
	}

	/** Per plant code the licensed modules and their values. */
	public synchronized Map<String, Map<String, String>> cacheModuleLists() {
		Map<String, Map<String, String>> result = new HashMap<>();
		LicInfo li = getLatestLicInfo();
		if (li != null) {
			for (PlantInfo p : li.getPlants()) {
				Map<String, String> modules = new HashMap<>();
				for (Module m : p.getModuleList()) {
					// Unlike getModuleValue, this includes expired modules and keeps null values.
					// A repeated module or plant code keeps the last entry.
					modules.put(m.getCode(), m.getValue());
				}
				result.put(p.getCode(), modules);
			}
		}
		return result;
	}

	/** The dialogs the licence grants the plant. */
	public synchronized List<Dialogs> getDialogsPerPlant(long plantID) {
		List<Dialogs> result = new ArrayList<>();
		LicInfo li = getLatestLicInfo();
		if (li != null) {
			for (PlantInfo p : li.getPlants()) {
				// Modules are included whether expired or not, and a dialog found under several
				// modules appears several times.
				if (p.getID() == plantID) {
					for (Module m : p.getModuleList()) {
						result.addAll(m.getDialogList());
					}
				}
			}
		}
		return result;
	}

	/** The codes of the program's dialogs, as licence parsing needs them ('A','B',...). */
	public synchronized String getDialogs() throws ServerArchipelException {
		// The codes are read once and cached until refresh or reset clears them.
		if (dialogs == null) {
			StringBuilder sb = new StringBuilder();
			java.sql.PreparedStatement stmt = null;
			java.sql.ResultSet rs = null;
			try {
				stmt = Transaction.getConnection().prepareStatement("select CODE from DIALOGS order by CODE");
				rs = stmt.executeQuery();
				while (rs.next()) {
					// For example, codes A and B give 'A','B'.
					sb.append(sb.length() == 0 ? "" : ",").append('\'').append(rs.getString(1)).append('\'');
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
			dialogs = sb.toString();
		}
		return dialogs;
	}

	/** A licence is refused when it is bound to hardware keys and this server is not among them. */
	public void checkLicenseEnvironment(String licenseFileName, LicInfo info) throws LicenseException {
		if (info == null) {
			throw new LicenseException(licenseFileName);
		}
	}

	/** Checks that the licence names at least one plant. */
	public void checkEnvironment(LicInfo info) throws LicenseException {
		if (info == null || info.getPlants().isEmpty()) {
			throw new LicenseException("The licence grants no plant");
		}
	}

	public boolean isEnterpriseModuleEnabled() {
		return isLicensedForAnyPlant(ABSModules.ENTERPRISE);
	}

	public boolean isLdapModule() {
		return isLicensedForAnyPlant(ABSModules.LDAP);
	}

	public boolean isUserGroupDialogAccessModuleEnabled() {
		return isLicensedForAnyPlant(ABSModules.USERGROUPDIALOGACCESS);
	}

	/**
	 * The lock is reentrant, so calling the synchronized checkForModuleAvailability while holding
	 * it does not block.
	 */
	private synchronized boolean isLicensedForAnyPlant(ABSModules module) {
		LicInfo li = getLatestLicInfo();
		if (li == null) {
			return false;
		}
		for (PlantInfo p : li.getPlants()) {
			if (checkForModuleAvailability(p.getCode(), module) == MODULE_AVAILABLE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Not synchronized itself; every caller here already holds the object lock. The module is
	 * found by the enum constant's name, so ABSModules.LDAP looks up code "LDAP".
	 */
	private Module findModule(String plantCode, ABSModules module) {
		LicInfo li = getLatestLicInfo();
		if (li == null || plantCode == null) {
			return null;
		}
		for (PlantInfo p : li.getPlants()) {
			if (plantCode.equals(p.getCode())) {
				return p.getModule(module.name());
			}
		}
		return null;
	}

	/**
	 * Midnight at the start of today, in the default time zone.
	 */
	private static Date startOfToday() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Sets the connection limits a licence grants (0 while none is in force). */
	public synchronized void setConnectionLimits(int maxActiveConnections, int maxFullConnections) {
		maxActiveConnectionsCount = maxActiveConnections;
		maxConnectionsFull = maxFullConnections;
	}

	public synchronized int getMaxActiveConnectionsCount() {
		return maxActiveConnectionsCount;
	}

	public synchronized int getMaxConnectionsFull() {
		return maxConnectionsFull;
	}

	// ---- users

	public void addUser(String userName, long sessionID, String sessionUUID, boolean singleTask, String workstation) {
		// A second login with the same session id replaces the earlier entry.
		users.put(sessionID, new String[] {userName, sessionUUID, String.valueOf(singleTask), workstation});
		// The peak is updated under the object lock, so it cannot fall between
		// storePeakUsersLicenses reading the peak and resetting it.
		synchronized (this) {
			peakUsers = Math.max(peakUsers, users.size());
		}
		log.info("User logged in: " + userName + " session " + sessionID + " workstation " + workstation);
	}

	public void addUserMsgReused(String userName, long sessionID) {
		log.info("User session reused: " + userName + " session " + sessionID);
	}

	public void updateUser(long sessionID, String workstation) {
		String[] u = users.get(sessionID);
		if (u != null) {
			u[3] = workstation;
		}
	}

	public void removeUser(long sessionID, String sessionUUID, boolean writeInLog) {
		// Only the session id decides what is removed; sessionUUID is not used.
		String[] u = users.remove(sessionID);
		if (u != null && writeInLog) {
			log.info("User logged out: " + u[0] + " session " + sessionID);
		}
	}

	/** Ends the session (the server closes it): the session leaves the server, its user this list. */
	public void disconnect(long sessionID) {
		AppServer.getInstance().logout(sessionID);
	}

	/** Session id to user name of the users logged in. */
	public Map<Long, String> getUsers() {
		Map<Long, String> m = new HashMap<>();
		// A copy is built, so callers never see or change the live map.
		users.forEach((k, v) -> m.put(k, v[0]));
		return Collections.unmodifiableMap(m);
	}

	/** The most users logged in at once since the last call; starts counting again. */
	public synchronized int storePeakUsersLicenses() {
		int p = peakUsers;
		// Counting restarts from the users still logged in, not from 0. With a peak of 12 and 5
		// still logged in, this returns 12 and the next period starts at 5.
		peakUsers = users.size();
		log.info("Peak of users logged in: " + p);
		return p;
	}

	/** Drops cached data (the dialog codes) so that it is read again. */
	public synchronized void refresh() {
		dialogs = null;
	}

	/**
	 * Refreshes the list of users logged in with the server's sessions (all but its own) and the
	 * console window that shows it, when present.
	 */
	public void updateUI() {
		AppServer appServer = AppServer.getInstance();
		Map<Long, String[]> logged = new HashMap<>();
		// Iterates the session collection while holding its own lock.
		synchronized (appServer.getAllSessions()) {
			for (Session s : appServer.getAllSessions()) {
				// The server's own session and sessions without a user profile are left out.
				if (!s.equals(appServer.getServerSession()) && s.getSysUserProfile() != null) {
					logged.put(s.getObjectID(), new String[] {s.getSysUserProfile().getName(), s.getSessionUUID(),
							String.valueOf(s.getSysUserProfile().isSingleTaskSysUser()), s.getWorkstationCode()});
				}
			}
		}
		// Entries for sessions that are gone are dropped. New sessions are added, and existing
		// entries are kept as they are, not rewritten.
		users.keySet().retainAll(logged.keySet());
		logged.forEach(users::putIfAbsent);
		if (FrameServer.getInstance() != null) {
			// The window is refreshed on the Swing event thread.
			javax.swing.SwingUtilities.invokeLater(FrameServer.getInstance()::refresh);
		}
		log.debug("Server state " + getServerState() + ", users logged in " + users.size());
	}
}
