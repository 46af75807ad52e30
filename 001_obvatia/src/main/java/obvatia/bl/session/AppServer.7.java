package obvatia.bl.session;
import obvatia.bl.Main;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.DialogUseLogKey;
import obvatia.bl.applicationaccess.DialogUseLogValue;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingDebugProcessing;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.tls.SecurityCertificate;
import obvatia.diagnostics.ApplicationServerDiagnosticsConfiguration;
import obvatia.diagnostics.ServerDiagnostics;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import com.healthmarketscience.rmiio.GZIPRemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
	private static final Logger log = Logger.getLogger(AppServer.class);		
	
	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());
	private static transient Session serverSession = null;		
	private VersionDto oracleVersion;
	private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT;
	private Map<Long, List<AutomaticFlag>> automaticFlags = new HashMap<>(); // key = Plant ID (-1 for plant ID null), value = List of AutomaticFlag
	private final transient Object flagSynchronizedSystemSettingsHT = new Object();
	private Locale customerLocale;
	
	private transient Map<Long, Long> packingNoteLineProcessedBySession = new HashMap<>(); //key= session id, value= packing note line id
	private boolean isSystemClockDrifting;
	private transient Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse = Collections.synchronizedMap(new HashMap<>());
	

	@Override
	public Map<String, SystemSettingMin> getSystemSettingListForPlantWithoutSession(Plant plant) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$getSystemSettingListForPlantWithoutSession$47(plant, accessMgr));
	}
	
	@Override
	public boolean isNoCommitParameterSet() {
		return ServerMgr.getInstance().isNoCommitParameterSet();
	}
	
	@Override
	public boolean isImportedSSForDebug() {
		return ServerMgr.getInstance().isImportSystemSettingsForDebug();
	}
	
	@Override
	public boolean isOracleVersionGreaterOrEqualWith(int major, int minor) {
		if (oracleVersion == null) return false; // To avoid null pointer exceptions(this should not be null also)
		int oracleMajor = Integer.parseInt(oracleVersion.getMajor());
		int oracleMinor = Integer.parseInt(oracleVersion.getMinor());
		if (oracleMajor > major || (oracleMajor == major && oracleMinor >= minor)) {
			return true;
		}
		return false;
	}	
	
	@Override
	public void startDiagnostics(String id, String user, long duration, ApplicationServerDiagnosticsConfiguration applicationServerDiagnosticsConfiguration) {
		ServerDiagnostics.getInstance().start(id, user, duration, applicationServerDiagnosticsConfiguration);
	}
	
	@Override
	public void stopDiagnostics() {
		ServerDiagnostics.getInstance().stop();
	}
	
	@Override
	public RemoteInputStream getFile(String fileName) throws Exception {
		RemoteInputStreamServer istream = null;		
		RemoteInputStream result = null;
		try {		
		    istream = new GZIPRemoteInputStream(new BufferedInputStream(new FileInputStream(fileName)));
		    result = istream.export();
		    istream = null;
			return result;
		} finally {
			if (istream != null) {
				istream.close();
			}
		}
	}
	
	@Override
	public boolean removeFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}
	
	@Override
	public String getLogFolder() {
		return ABSFolders.getInstance().getLogFolder();
	}

	@Override
	public DTOCode getBatchLockedInfo(Session excludeSession) {
		Iterator<Session> it = allSessions.iterator();
		Session crtSession;
		while (it.hasNext()) {
			crtSession = it.next();
			if (crtSession.getObjectID() != excludeSession.getObjectID()
					&& crtSession.isLockedAddBatch()) {
				return new DTOCode(-1L, crtSession.getSysUserProfile().getName(), crtSession.getWorkstationCode());
			}
		}
		return new DTOCode("");
	}

	@Override
	public synchronized void registerPackingNoteLinePerSession(Session session, long packingNoteLineId) {
		packingNoteLineProcessedBySession.put(session.getObjectID(), packingNoteLineId);
	}

	@Override
	public synchronized void unregisterPackingNoteLinePerSession(Session session) {
		try {
			packingNoteLineProcessedBySession.remove(session.getObjectID());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	@Override
	public synchronized boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLined) {
		if (allSessions != null) {
			Iterator<Session> it = allSessions.iterator();
			while (it.hasNext()) {
				Session s = it.next();
				if (excludedSession != null 
						&& s.getObjectID() == excludedSession.getObjectID()) {
					continue;
				}
				Long value = packingNoteLineProcessedBySession.get(s.getObjectID());
				if (value != null && value.longValue() == packingNoteLined) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public UserSession getUserSession() {
		return null;
	}
	
	public static boolean getBooleanSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getBooleanSettingValue(
				getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static int getIntSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getIntSettingValue(
				getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static String getStringSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getStringSettingValue(
				getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}
	
	public static Float getFloatSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getFloatSettingValue(
				getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}
	
	public static char getCharSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getCharSettingValue(
				getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}
	
	public static SystemSettingMin getSystemSetting(String settingName) throws ServerArchipelException {
		return getInstance().getSystemSetting(
				getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public Locale getCustomerLocale() {
		doCheck();
		if(customerLocale != null) {
			return customerLocale;
		}
		customerLocale = Locale.getDefault();
		return customerLocale;
	}
	
	@Override
	public SysUserProfile checkUserPassCombination(String user, String pass) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$checkUserPassCombination$48(user, pass, accessMgr));
	}
	
	@Override
	public SysUserProfile checkUserPassSecured(String user, String pass, int maxRetries, boolean solvedCaptcha) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$checkUserPassSecured$49(user, pass, maxRetries, solvedCaptcha, accessMgr));
	}
		
	@Override
	public MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$getMUAWearerProfile$50(wearerProfileId, accessMgr));
	}
	
	@Override
	public SysUserProfile checkSysUser(String user) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$checkSysUser$51(user, accessMgr));
	}
	
	@Override
	public Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$getSystemUserPreferences$52(sysUserID, accessMgr));		
	}
	
	@Override
	public boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation) throws ServerArchipelException, WebServicesException {
		String userName = systemuser;
		String passwordDecrypted = password;
		boolean valid = true;
		SysUserProfile sysUser = null;
		Workstation ws;
		doCheck();
		try {
			// checking the user exist in the database
			callInServerSession(accessMgr -> _lambda$checkIfCanLoginToAppServer$53(userName, accessMgr));
			try {
				// checking that the password from the database is the same
				// with the password of the user
				sysUser = callInServerSession(accessMgr -> _lambda$checkIfCanLoginToAppServer$54(userName, passwordDecrypted, accessMgr));
			} catch (InvalidSysUserException iue) {
				invalidLogin(null, userName);
				valid = false;
				throw iue;
			}
			// looking up the configured workstation
			try {
				ws = callInServerSession(accessMgr -> _lambda$checkIfCanLoginToAppServer$55(workstation, accessMgr));
			} catch (ExhaustedResultSetException ers) {
				valid = false;
				throw new InvalidWorkstationException();
			}
			runInServerSession(accessMgr -> _lambda$checkIfCanLoginToAppServer$56(ws, accessMgr));
		} catch (Exception ex) {
			valid = false;
			ExceptionHandlerServer.handle(ex, "Invalid login. Please check system user, password and workstation in configuration.");
			throw ex;
		}
		if (!sysUser.isActive()) {
			throw new InactiveSysUserException();
		} else
			return valid;
	}
	
	public ArrayList<LDAPSettings> getLDAPSettings(SelectionCriteria sc) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$getLDAPSettings$57(sc, accessMgr));
	}
	
	public SysUserProfile getUserCredentialsForDomainLoginOrSSO(String domainUserName) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$getUserCredentialsForDomainLoginOrSSO$58(domainUserName, accessMgr));		
	}
	
	public synchronized boolean isLogoutWebMobileUser(UserSession userSession) throws ServerArchipelException {
		if (userSession == null) {
			return true;
		}
		for (Session session : allSessions) {
			if (session instanceof MobileUserSession) {
				if (userSession.getSessionUUID().equals(session.getSessionUUID())) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public InternalImage getImage(long plantID) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$getImage$59(plantID, accessMgr));
	}
	
	@Override
	public InternalImage getMUAProductImage(long id) throws ServerArchipelException {
		return callInServerSession(accessMgr -> _lambda$getMUAProductImage$60(id, accessMgr));
	}
	
	@Override
	public void buildDebugSystemSettingsList() throws ServerArchipelException {
		log.info("buildDebugSystemSettingsList started");
		if(isImportedSSForDebug()) {
		try {
			File directoryForScans = new File(ServerMgr.getInstance().getPathForDebugSystemSettings());
			File[] listOfScanFiles = directoryForScans.listFiles();
			String fileToImportFrom = "";
			if(listOfScanFiles != null && listOfScanFiles.length != 0) {
				for (File scanFile : listOfScanFiles) {
					if (scanFile.isFile()) {
						String scanFileName = scanFile.getName();
						if (scanFileName.startsWith("DebugSystemSettings") && scanFileName.endsWith(".csv")) {
							//we perform the import from the first scan file that fits the criteria 
							fileToImportFrom = scanFileName;
							break;
						}
					}
				}
			}
			if (!"".equals(fileToImportFrom)) {
				SystemSettingDebugProcessing systemSettingDebugProcessing = Main.getBean(SystemSettingDebugProcessing.class);
				Map<String, SystemSettingMin> debugSystemSettingHT = systemSettingDebugProcessing.importSystemSettingsPerPlantForDebug(fileToImportFrom);
				if(systemSettingsHT != null) {
				synchronized (flagSynchronizedSystemSettingsHT) {
					HashMap<Plant, Map<String, SystemSettingMin>> tempSysSettingHT = new HashMap<>();
					for (Map.Entry<Plant, Map<String, SystemSettingMin>> entryHT : systemSettingsHT.entrySet()) {
						HashMap<String, SystemSettingMin> tempHT = new HashMap<>();
						// Iterate over the HashMap
						for (Map.Entry<String, SystemSettingMin> entry : debugSystemSettingHT.entrySet()) {
							tempHT.put(entry.getKey(), entry.getValue());
						}
						// Add the copied HashMap as the value for the original plant
						tempSysSettingHT.put(entryHT.getKey(), tempHT);
					}
					// Replace the original system settings list with the copied one
					systemSettingsHT = tempSysSettingHT;
				}}
			}
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
			}
		}
		log.info("buildDebugSystemSettingsList completed");
    }
    
    @Override
    public List<String> exportSystemSettings(String fileName) throws ServerArchipelException {
    	return callInServerSession(accessMgr -> _lambda$exportSystemSettings$61(fileName, accessMgr));
    }
    
	private void runInServerSession(ArchipelConsumer<ApplicationAccessMgr> method) throws ServerArchipelException {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			method.accept(applicationAccessMgr);
		} finally {
			endNestedSession();
		}
	}
	
	private <R> R callInServerSession(ArchipelFunction<ApplicationAccessMgr, R> method) throws ServerArchipelException {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			return method.accept(applicationAccessMgr);
		} finally {
			endNestedSession();
		}
	}
	
	@Override
	public String getFileName(String pathOnServer) {
		return pathOnServer.substring(pathOnServer.lastIndexOf(File.separator) + 1);
	}
	
	@Override
	public Session addSessionAndUserForWebMobile(String userName, SysUserProfile sysUserProfile, Workstation ws) throws SessionLockedException {
		long sessionID = getInstance().generateSessionID();
		Session session = new MobileUserSession(sessionID, sysUserProfile);
		session.setBusinessUnit(ws.getBusinessUnit());
		session.setWorkstation(ws);
		session.setType(SessionType.TRANSPARENT);
		getInstance().getAllSessions().add(session);
		log.info("Session loginWebMobileUser. " + session.toString());
		if (getInstance().getServerLogLevel() == 1) {
			ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
		}
		ServerMgr.getInstance().addUser(userName, sessionID, session.getSessionUUID(),
				sysUserProfile.isSingleTaskSysUser(), ws.getDescription());
		return session;
	}
	
	@Override
	public Session addSessionAndUserForRestApi(SysUserProfile sysUserProfile, Workstation workstation, BusinessUnit bu, String ipAddress) throws SessionLockedException {
		long sessionID = getInstance().generateSessionID();
		Session session = createSessionForLogin(sessionID, sysUserProfile, false, workstation, ipAddress, 0);
		session.setBusinessUnit(bu);
		session.setWorkstation(workstation);
		// Set the current language from the SysUserProfile
		session.setCurrentLanguage(sysUserProfile.getLanguage());
		session.setType(SessionType.TRANSPARENT);
		allSessions.add(session);
		log.info("Session loginWebMobileUser. " + session.toString());
		if (getInstance().getServerLogLevel() == 1) {
			ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
		}
		return session;
	}
	
	public void handleExceptionForWebMobileUser(Session session) {
		if (session != null) {
			log.info("Session logoutWebMobileUser. " + session.toString());
			// Perform manually log out for mobile user
			getInstance().logout(session.getSessionUUID());
		}
	}
	
	public Session getExistingTransparentSession(long sysUserProfileId, long workstationId, String ipAddress) {
		Iterator<Session> it = allSessions.iterator();
		Session session;
		while (it.hasNext()) {
			session = it.next();
			if ((session.getType() == SessionType.TRANSPARENT) && (session.getSysUserProfile() != null) 
					&& (session.getSysUserProfile().getID() == sysUserProfileId) 
					&& (session.getWorkstation() != null) && (session.getWorkstation().getID() == workstationId)
					&& ABSStringUtils.compareStrings(ipAddress, session.getIPAddress()) == 0) {
				return session;
			}
		}
		return null;
	}
	
	public List<Session> getAllSessions() {
		return allSessions;
	}

	@Override
	public boolean isFileLicenseMechanism() throws ServerArchipelException {
		return ServerMgr.getInstance().isFileLicenseMechanism();
	}

	public List<Long> getAllPlantIDsInLicense() {
		List<Long> plantIDsInLicense = new ArrayList<>();
		for (PlantInfo plantInLicense : ServerMgr.getInstance().getLicInfo()
				.get(getCurrentSession().getDtoLicenseInfoEvent()).getPlants()) {
			plantIDsInLicense.add(plantInLicense.getID());
		}
		return plantIDsInLicense;
	}

	public Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> getDialogUse() {
		return dialogUse;
	}

	public void setDialogUse(Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse) {
		this.dialogUse = dialogUse;
	}
	
	@Override
	public ArrayList<SecurityCertificate> getCertificatesFromDB() throws ServerArchipelException {
		try {
			startNestedSession(serverSession);
			return Main.getBean(ApplicationAccessMgr.class).genericGetAll(null, SecurityCertificate.class);
		} finally {
			endNestedSession();
		}
	}
	
	@Override
	public String displaySessionInformation(Session session) {
		if(session != null) {
			return "[ " + session.getSessionUUID() + "user: "
					+ (session.getSysUserProfile() != null ? session.getSysUserProfile().getID()+"/"+session.getSysUserProfile().getFullName() : "")
					+ ", workstation: "
					+ (session.getWorkstation() != null ? session.getWorkstation().getID()+"/"+session.getWorkstation().getCode() : "")
					+ " ]";
		}
		return "";
	}
	
    @Override 
    public void logMessage(Logger logger, String message) {
    	if(logger.isDebugEnabled()) {
    		logger.debug(displaySessionInformation(AppServer.getCurrentSession()) + " " + message);
    	}
    }
    
    public boolean isSystemClockDrifting() {
		return isSystemClockDrifting;
	}

	public void setSystemClockDrifting(boolean clockDrifted) {
		isSystemClockDrifting = clockDrifted;
	}

	@Override
	public boolean isApplicationServerStarted() {
		return ServerMgr.getInstance().getServerState() == 0;
	}
	
	public AutomaticFlag getAutomaticFlagFromCache(int automaticFlagType, long plantID) {
		String event = AutomaticFlag.getEvent(automaticFlagType);
		Optional<AutomaticFlag> optAutoFlagForPlantNull = findAutomaticFlagInList(-1L, event);
		if(automaticFlags.containsKey(plantID)) {
			Optional<AutomaticFlag> optAutoFlag = findAutomaticFlagInList(plantID, event);
			if(optAutoFlag.isPresent()) {
				return optAutoFlag.get();
			}
			return optAutoFlagForPlantNull.isPresent() ?  optAutoFlagForPlantNull.get() : null;
		} else {
			return optAutoFlagForPlantNull.isPresent() ?  optAutoFlagForPlantNull.get() : null;
		}
	}

	private Optional<AutomaticFlag> findAutomaticFlagInList(long plantID, String event) {
		return automaticFlags.get(plantID).parallelStream()
			.filter(autoFlag -> autoFlag.getEvent().equals(event))
			.findAny();
	}
	
	@Override
	public void debugDatabase(String databaseUsername) throws ServerArchipelException {
		log.info("Debug database started");
		runInServerSession(accessMgr -> _lambda$debugDatabase$63(databaseUsername, accessMgr));
		log.info("Debug database ended");
	}
	
	@Override
	public void synchronizeLicenseLanguages(List<Language> licenseLanguages) throws ServerArchipelException {
		log.info("Synchronize license languages started");
		runInServerSession(accessMgr -> _lambda$synchronizeLicenseLanguages$64(licenseLanguages, accessMgr));
		log.info("Synchronize license languages ended");
	}
	
	@Override
	public void synchronizeDialogsDescriptions(Set<Dialogs> dialogs, List<Language> licenseLanguages) throws ServerArchipelException {
		log.info("Synchronize dialogs descriptions started");
		runInServerSession(accessMgr -> _lambda$synchronizeDialogsDescriptions$65(dialogs, licenseLanguages, accessMgr));
		log.info("Synchronize dialogs descriptions ended");
	}

}
