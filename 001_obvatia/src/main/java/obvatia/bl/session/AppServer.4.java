package obvatia.bl.session;

import obvatia.api.ManifestApiDummy;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.VersionEnum;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.common.ManifestCommonDummy;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject
                    implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

	private static final Logger log = Logger.getLogger(AppServer.class);
	
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res"); //NOTE All messages in server-config are without locale
	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
	private static transient Session serverSession = null;
	
    private int appConnTimeoutMin;
    //Versions
	private VersionDto dbVersion;
	private VersionDto serverApiVersion;
	private VersionDto patchServerApiVersion;
	private VersionDto serverCommonVersion;
	private VersionDto patchServerCommonVersion;
	private VersionDto serverImplVersion;
	private VersionDto patchServerImplVersion;
	private VersionDto resourcesVersion;
	private ArrayList<VersionDto> snmpVersion;
	private VersionDto oracleVersion;

    private transient ConcurrentMap<Long, String> sysUsersInfo;

	private String databaseSettingsABSHomePage = "www.vendor.example";
	private transient IPDSystemSetting pdSystemSetting;

    public void setStationName(long sessionID, String stationNumber) throws ServerArchipelException {
        doCheck();
		try {
			startNestedSession(serverSession);
			Workstation ws = callInServerSession((accessMgr) -> _lambda$setStationName$11(stationNumber, accessMgr));
			// No matching workstation for the given number leaves the session, the user list and
			// the nested session unchanged, apart from the finally block.
			if(ws==null) {
				return;
			}
            Session session = null;
            Iterator<Session> it = allSessions.iterator();
            while (it.hasNext()) {
                session = (Session)it.next();
                // Only the first session with a matching ID is updated.
                if (session.getObjectID()==sessionID) {
	                session.setWorkstation(ws);
					log.info("Session workstation changed. "+session.toString());
                    break;
                }
            }
 			// After the loop, session holds the last element looked at even when no ID matched, so
 			// the second server-session call runs for the last session in the list in that case.
 			// It is null only when the list is empty.
 			if (session!=null) {
				// Copied to an effectively final local so the lambda can capture it; the loop
				// variable is assigned again and cannot be captured.
				Session sessionForLambda = session;
				runInServerSession((accessMgr) -> _lambda$setStationName$12(sessionForLambda, accessMgr));
			
			}
		    ServerMgr.getInstance().updateUser(sessionID, stationNumber);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ");
		} finally {
			// Runs on every path, including the early return and exceptions, so each
			// startNestedSession is paired with endNestedSession.
			endNestedSession();
		}
    }

	public void showSessionsToUI() {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();
			// The internal server session is left out of the user list shown in the UI.
			if (session.getObjectID() != serverSession.getObjectID()) {
				SysUserProfile sup = session.getSysUserProfile();
				ServerMgr.getInstance().addUser(sup.getName(), session.getObjectID(), session.getSessionUUID(), sup.isSingleTaskSysUser(), session.getWorkstationCode());
			}
		}
	}

	public synchronized void cleanUpSessions() {
		// A timeout of 0 turns off automatic disconnection, so no session is ever removed here.
		if (appConnTimeoutMin == 0) {
			return; //check Application connection timeout
		}
		try {
			// Iterates allSessions without locking the list; the method's own lock only keeps
			// cleanUpSessions from running twice at once, not other writers of the list.
			Iterator<Session> it = allSessions.iterator();
			while ( it.hasNext() ) {
				Session session = it.next();
				// The internal server session never expires, whatever its last use time.
				if (session.getObjectID() == serverSession.getObjectID() ) {
					continue;  //don't handle the internal session
				}
				long inactiveTimeMillis = System.currentTimeMillis() - session.getLastUseTimeMillis();
				// Minutes become milliseconds in long arithmetic because of the 1000L factor; 30
				// minutes gives 1,800,000 ms.
				long appConnTimeoutMinMilles = appConnTimeoutMin * 60 * 1000L;
				if ( inactiveTimeMillis > appConnTimeoutMinMilles) {
					// The name is read before logout and removal so the log line after it can
					// still show it.
					String userName = session.getSysUserProfile().getName();
					log.info("Clean up sessions " +session.toString());
					if (session.getType() == SessionType.TRANSPARENT) {
						logoutTransparentUser(session.getSessionUUID());
					} else {
						logout(session, true);
					}
					// Removal goes through the iterator so the loop can go on over the remaining
					// sessions; removing through the list here would make the iterator fail on its
					// next step.
					it.remove();
					ExceptionHandlerServer.addToLog("Disconnected by server: session " +session.getObjectID() + " user name " + userName);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLog("Exception in cleanup sessions: " + ex.toString());
		}
	}

	public long getActiveConnectionsCount() {
		doCheck();
		try {
			startNestedSession(serverSession);
			ServerMgr.getInstance().refresh();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,  "");
		} finally {
			endNestedSession();
		}
		// The refresh runs first, under the server session. A failure there is only logged, and
		// the counts are still returned.
		return getConnectionsSingleCount() + getConnectionsFullCount();
	}
	
	public long getConnectionsSingleCount() {	
		long nSingleConnections = 0;
		// Iterating a synchronizedList needs an explicit lock on the list itself; get(i) alone is
		// locked per call, and size() could change between calls.
		synchronized (allSessions){
			for (int i = 0; i < allSessions.size(); i++) {
				Session session = (Session) allSessions.get(i);
				if (session.getType() == SessionType.SINGLE_TASK
						&& !(session.isLogout()) && !session.isPreparingForLogout()) {
					nSingleConnections++;
				}
			}
		}
		return nSingleConnections;
	}

	public long getConnectionsFullCount() {
		// Starts at -1 so the server's own internal session, which is also a FULL_TASK entry in
		// allSessions, is not counted; with the server session plus two live full-task clients the
		// loop ends at 2.
		long fullTaskConnection = -1; // Don't count serverSession
		synchronized (allSessions){
			for (int i = 0; i < allSessions.size(); i++) {
				Session session = (Session) allSessions.get(i);
				if (session.getType() == SessionType.FULL_TASK && !(session.isLogout()) && !session.isPreparingForLogout()) {
					fullTaskConnection++;
				}
			}
			// Clamps to 0 when no FULL_TASK session is found (for example before the server
			// session is registered), so the count never goes negative.
			if (fullTaskConnection<0){
				fullTaskConnection=0; 
			}
		}
		return fullTaskConnection;
	}

	public String getABSHomePage() {
		return databaseSettingsABSHomePage;
	}

	@Override
	public ConcurrentMap<Long, String> getAllSysUsersInfo() throws ServerArchipelException {
		doCheck();
		return sysUsersInfo;
	}

	public String getSysUserName(long sysUserID) {
		if (sysUsersInfo == null) {
			return null;
		}
		return sysUsersInfo.get(sysUserID);
	}

	public SysUserProfile getServerSysUserInfo() {
		return getServerSession().getSysUserProfile();
	}

	public Session getServerSession() {
		return serverSession;
	}

	public long generateSessionID() {
		// Works on a snapshot copy so concurrent adds or removes in allSessions cannot break the
		// scan while a free ID is searched.
		List<Session> clientAndMobileSessions = new ArrayList<Session>(allSessions);
		long candidateSessionID = 0;
		boolean found;
		// Returns the lowest positive ID not held by any session, so IDs of removed sessions are
		// reused; with sessions 1, 2 and 4 present the result is 3. The result is never 0.
		do {
			candidateSessionID++;
			Session session;
			found=false;
			Iterator<Session> it = clientAndMobileSessions.iterator();
			while (!found && it.hasNext()) {
				session = (Session)it.next();
				if (session.getObjectID()==candidateSessionID) {
					found=true;
					log.info("GenerateSessionID - Sesion found=true. "+session.toString());
				}
			}
		} while (found);
		return candidateSessionID;
	}

    public String getCandidateWorkstationIdentifier() {
    	doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.getCandidateWorkstationIdentifier();
        } finally {
            endNestedSession();
        }
    }
	public void setServerVersion(VersionDto serverVers) {
		serverImplVersion = serverVers;
	}

	public void retrieveDBVersions() throws ServerArchipelException {
		dbVersion = fillDatabaseVersion();
		oracleVersion = fillOracleVersion();
	}

	public void retrieveVersions() throws ServerArchipelException {
		// A manual version argument sets only the implementation version. The API and common
		// versions then stay unset, while checkVersion still compares against them.
		if (Version.getInstance().getVersionManualArgument() == null) {
			ArrayList<VersionDto> verImpl = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_IMPL);
			ManifestApiDummy m1 = new ManifestApiDummy();
			ManifestCommonDummy m2 = new ManifestCommonDummy();
			// Index 0 is the base version and index 1, if present, is the patch; an empty list
			// throws IndexOutOfBoundsException.
			setServerVersion(verImpl.get(0));
			if (verImpl.size() > 1) {
				patchServerImplVersion = verImpl.get(1);
			}
			ArrayList<VersionDto> verAPI = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_API);
			serverApiVersion = verAPI.get(0);
			if (verAPI.size() > 1) {
				patchServerApiVersion = verAPI.get(1);
			}
			ArrayList<VersionDto> verCommon = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_COMMON);
			serverCommonVersion = verCommon.get(0);
			if (verCommon.size() > 1) {
				patchServerCommonVersion = verCommon.get(1);
			}

		} else {
			setServerVersion(Version.getInstance().getVersionManualArgument());
		}
		resourcesVersion = Version.getInstance().fillResourcesVersion(ExceptionHandlerServer.getErrorLog());
		// Requests the SNMP agent jar versions; the result may be null, in which case checkVersion
		// skips the SNMP checks.
		snmpVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 13);
	}

	/**
	 * Checks run in a fixed order, and the first mismatch throws. When noRevision is false, the
	 * build hash must also match where the hash is present.
	 */
	public void checkVersion(boolean noRevision) throws InvalidVersionException {

		//Compare database version with server version
		if(!serverImplVersion.isVersionCompatibleTo(dbVersion)) {
			throw new InvalidVersionException(res.getString("msgDatabase_version") + " " +dbVersion.toString()+"\n "+res.getString("msgServer_version")+ " "+ serverImplVersion.toString());
		}
		
		//Check between server application jar and resource jar
		if(!resourcesVersion.isVersionCompatibleTo(serverImplVersion) || (!noRevision && resourcesVersion.getHash() != null && !resourcesVersion.getHash().equals(serverImplVersion.getHash()))) {
			throw new InvalidVersionException(res.getString("msgInvalid_Resources_version_") + "\n"+ res.getString("msgCheckVersion_3")+ " " +resourcesVersion.toString()+ "\n"+ res.getString("msgCheckVersion_1")+ " "  +serverImplVersion.toString());
		}

		//Check between server application jar and API jar
		if(!serverImplVersion.isVersionCompatibleTo(serverApiVersion)) {
			throw new InvalidVersionException(res.getString("msgInvalid_Resources_version_") + "\n"+ res.getString("msgCheckVersion_3")+ " " + serverImplVersion.toString()+ "\n"+ res.getString("msgCheckVersion_1") + " "+ serverApiVersion.toString());
		}
		//Check between server application jar and common jar
		if(!serverImplVersion.isVersionCompatibleTo(serverCommonVersion)) {
			throw new InvalidVersionException(res.getString("msgInvalid_Resources_version_") + "\n"+ res.getString("msgCheckVersion_3")+ " " + serverImplVersion.toString()+ "\n"+ res.getString("msgCheckVersion_1") + " "+ serverCommonVersion.toString());
		}
		//Check between patch api jar and the other patch jars
		if (patchServerApiVersion != null){
			if(!patchServerApiVersion.isVersionCompatibleTo(serverApiVersion)) {
				throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n"+ res.getString("msgCheckVersion_1")+ " " + serverImplVersion.toString() + "\n"+ res.getString("msgCheckVersion_2") + " "+ patchServerApiVersion.toString());
			}
			checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerCommonVersion);
            checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerImplVersion);
		} 
		//Check between patch common jar and the other patch jars
		if (patchServerCommonVersion != null){
			if(!patchServerCommonVersion.isVersionCompatibleTo(serverCommonVersion)) {
				throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n"+ res.getString("msgCheckVersion_1")+ " " + serverImplVersion.toString() + "\n"+ res.getString("msgCheckVersion_2") + " "+ patchServerCommonVersion.toString());
			}
			checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerApiVersion);
            checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerImplVersion);
        }
        //Check between server application jar and patch impl jar
		if(patchServerImplVersion != null) {
			if(!patchServerImplVersion.isVersionCompatibleTo(serverImplVersion)) {
				throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n"+ res.getString("msgCheckVersion_1")+ " " + serverImplVersion.toString() + "\n"+ res.getString("msgCheckVersion_2") + " "+ patchServerImplVersion.toString());
			}
			checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerApiVersion);
			checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerCommonVersion);
		}
		//Check between server jar, snmp jar, and patch jar
		ArrayList<VersionDto> verArray = new ArrayList<VersionDto>(2);
		verArray.add(serverImplVersion);
		if (patchServerImplVersion != null) {
			verArray.add(patchServerImplVersion);
		}
		boolean displayPatchInfo = false;
		if (snmpVersion != null) {
			// Checks the SNMP base and patch entries against each other first; the message reads
			// index 1, so this path assumes the list has a patch entry.
			if (!Version.compareBaseAndPatchVersions(snmpVersion)) {
				throw new InvalidVersionException(res.getString("msgInvalid_ABSSnmpAgent_version_") + "\n" +
					res.getString("msgCheckVersion_4") + " " + snmpVersion.get(0).toString() +
					"\n" + res.getString("msgCheckVersion_13") + " " + snmpVersion.get(1).toString()
				);
			}
			if (!Version.compareVersions(verArray, snmpVersion, noRevision)) {
				// Patch lines go into the message only when both lists have a patch entry, so the
				// get(1) call and patchServerImplVersion are not used when they are absent.
				displayPatchInfo = verArray.size() == 2 && snmpVersion.size() == 2;
				throw new InvalidVersionException(res.getString("msgInvalid_ABSSnmpAgent_version_")+ "\n" +
					res.getString("msgCheckVersion_4") + " " + snmpVersion.get(0).toString() +
					(displayPatchInfo ? "\n" + res.getString("msgCheckVersion_13") + 
					" " + snmpVersion.get(1).toString() : "") + "\n" +
					res.getString("msgCheckVersion_1") + " " + serverImplVersion.toString() +
					(displayPatchInfo ? "\n" + res.getString("msgCheckVersion_2") + " " + patchServerImplVersion.toString() : "")
				);
			}
		}
		log.info("Check Versions of Jars completed");
	}

	private void checkBetweenPatchVersions(boolean noRevision, VersionDto version1, VersionDto version2) throws InvalidVersionException{
		if (version2 != null) {
			if(!version1.isVersionCompatibleTo(version2) || (!noRevision && version2.getHash() != null && !version2.getHash().equals(version1.getHash()))) {
				throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n"+ res.getString("msgCheckVersion_1") + " "+ version1.toString() + "\n"+ res.getString("msgCheckVersion_2") + " "+ version2.toString());
			}
		} else {
			throw new InvalidVersionException(res.getString("msgAllPatchesNeedsToBeAdded"));
		}
	}

	public String getDatabaseVersion() {
		return dbVersion.toString();
	}

	public String getServerVersion(boolean checkPatch, boolean addHash) {
		return getServerVersion(checkPatch, addHash, false);
	}

	public String getServerVersion(boolean checkPatch, boolean addHash, boolean shortHash) {
		// The patch version is reported only when one exists and checkPatch is set; otherwise the
		// base implementation version is used.
		if (patchServerImplVersion != null && checkPatch) {
			return patchServerImplVersion.toString(true, addHash, shortHash);
		} else {
			return serverImplVersion.toString(true, addHash, shortHash);
		}
	}

	public String getServerVersion() {
		return getServerVersion(true, true);
	}

	public String getResourcesVersion() {
		return resourcesVersion.toString();
	}

	public VersionDto getDatabaseVer() {
		return dbVersion;
	}

	public VersionDto getServerVer() {
		return serverImplVersion;
	}

	public VersionDto getPatchServerVer() {
		return patchServerImplVersion;
	}

	public VersionDto getResourcesVer() {
		return resourcesVersion;
	}

	public VersionDto getOracleVer() {
		return oracleVersion;
	}

	public String getOracleVersion() {
		return oracleVersion.toString();
	}

	private VersionDto fillDatabaseVersion() throws ServerArchipelException {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			return applicationAccessMgr.fillDatabaseVersion();
		} finally {
			endNestedSession();
		}
	}

	private VersionDto fillOracleVersion() throws ServerArchipelException {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			return applicationAccessMgr.fillOracleVersion();
		} finally {
			endNestedSession();
		}
	}

	/**
	 * Synchronized so two callers cannot read the same stored value and hand out the same next
	 * number. The value is stored as text, raised by one, checked against the maximum and
	 * committed at once; a stored 41 with maximum 41 fails, 40 gives 41.
	 */
	public synchronized long getSSNextVal(Plant plant, String settingName, Locale locale) throws ServerArchipelException {
		try {
			SystemSetting ss = new SystemSetting();
			ss.setPlant(plant);
			ss.setName(settingName);
			pdSystemSetting.loadInfo(ss);
			long val = Long.parseLong(ss.getValue());
			val++;
			// The maximum is inclusive: val may equal getMaxValue().
			if (val>ss.getMaxValue()) {
				ABSResourceBundle resServerMessages = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
				throw new ServerArchipelException(settingName+": "+resServerMessages.getString("msgMaxValueReached"), settingName+": "+resServerMessages.getString("msgMaxValueReached"));
			}
			ss.setValue(""+val);
			pdSystemSetting.store(ss);
			Transaction.commit();
			return val;
		} catch(NoDataFoundException ndfe) {
			ABSResourceBundle res1 = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
			throw new NoDataFoundException(settingName+" "+res1.getString("msgNotFound"), settingName+" "+res1.getString("msgNotFound"));
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex, "SSNextVAL "+settingName);
			return -1;
		}
	}

	public boolean isSettingUsedAsDefault(long plantID, String settingName) throws ServerArchipelException {
		doCheck();
		Plant plant = new Plant(plantID);
		SystemSettingMin ss = getSystemSetting(plant, settingName);
		if (ss!=null) {
			return ss.isUsedAsDefault();
		}
		return false;
	}

	public boolean getBooleanSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		// A missing setting gives false, and a value of another type is passed to the handler;
		// false is returned if the handler does not throw.
		Object obj = getSettingValue(plant, settingName);
		if (obj==null) {
			return false;
		}
		boolean b=false;
		try {
			b=((Boolean)obj).booleanValue();
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName+" is not boolean");
		}
		return b;
	}

	public char getCharSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		Object obj = getSettingValue(plant, settingName);
		if (obj==null) {
			// A space is returned both for a missing setting and for a non-character value.
			return ' ';
		}
		try {
			return ((Character)obj).charValue();
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName+" is not char");
			return ' ';
		}
	}

	public int getIntSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		Object obj = getSettingValue(plant, settingName);
		// -1 marks both a missing setting and a non-integer value, so callers cannot tell it apart
		// from a stored -1.
		if (obj==null) {
			return -1;
		}
		try {
			return ((Integer)obj).intValue();
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName+" is not integer");
			return -1;
		}
	}

	public String getStringSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		Object obj = getSettingValue(plant, settingName);
		if (obj==null) {
			return null;
		}
		String s=null;
		try {
			s = String.valueOf(obj);
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName+" is not string");
		}
		return s;
	}

	public Float getFloatSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		Object obj = getSettingValue(plant, settingName);
		if (obj==null) {
			return null;
		}
		Float f=null;
		try {
			f = ((Float)obj).floatValue();
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName+" is not float");
		}
		return f;
	}

	public boolean isSettlementActive(Session session) throws ServerArchipelException {
		// Conversion sessions always report settlement as inactive, without reading the setting.
		if (session.isConversion()) {
			return false;
		}

		try {
			return getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "System setting SETTLEMENTACTIVE not found! ");
			return false;
		}
	}

	public boolean isTaxDefinitionUS(Session session) {
		if (session.isConversion()) {
			return false;
		}
		// Guards the chained getPlant() call; a missing business unit or plant means the setting
		// is taken as not US.
		if (session.getCurrentBusinessUnit() == null || session.getCurrentBusinessUnit().getPlant() == null) {
			return false;
		}
		try {
            return "US".equals(getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION"));
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "System setting TAXDEFINITION not found! ");
			return false;
		}
	}

	public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
		doCheck();
		return Main.getBean(HelperMgr.class).getDefaultForTable(table, locale);
	}
}
