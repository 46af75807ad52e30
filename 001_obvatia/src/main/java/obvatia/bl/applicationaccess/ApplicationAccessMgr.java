package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.bl.session.Session;
import obvatia.bl.session.SessionManagementService;
import obvatia.bl.session.SessionType;
import obvatia.bl.session.UserSession;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.license.LicInfo;
import obvatia.util.InternalImage;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.FirebaseInfoDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Service;

/**
 * The application server's own services: server registration and cluster, database and
 * system settings, logins of the different clients, and the running of plant processes.
 * The AppServer calls it inside its server session.
 */
@Service
public class ApplicationAccessMgr extends GenericManager {

	/** Session ids; 10001 is the server's own session. */
	private static final AtomicLong SESSION_IDS = new AtomicLong(10001);

	private IPDApplicationServer pdApplicationServer;
	private IPDSystemSetting pdSystemSetting;
	private IPDSysUserProfile pdSysUserProfile;
	private IPDWorkstation pdWorkstation;
	private IPDPlantProcess pdPlantProcess;
	private IPDLanguage pdLanguage;
	private IPDPlant pdPlant;
	private IPDPeakUsers pdPeakUsers;
	private IPDReportParam pdReportParam;
	private IPDDialogs pdDialogs;
	private IPDContact pdContact;
	private IPDSystemUserPreference pdSystemUserPreference;

	private volatile List<Language> languages = new ArrayList<>();
	private volatile List<Language> licenseLanguages = new ArrayList<>();

	private ABSResourceBundle res() {
		return ABSResourceBundle.getBundle("ServerMessages_Res");
	}

	// ---- server, cluster and database -------------------------------------------------

	@AbsTransactional(doCommit = true)
	public ApplicationServer registerApplicationServer(ApplicationServer as, String hardwareKey) throws ServerArchipelException {
		ApplicationServer existing = pdApplicationServer.getRegisteredServer(as.getServerName(), as.getServerPort());
		if (existing == null) {
			as.setServerKey(hardwareKey);
			pdApplicationServer.create(as);
			existing = pdApplicationServer.getRegisteredServer(as.getServerName(), as.getServerPort());
		} else {
			pdApplicationServer.updateApplicationServerHardwareKey(existing.getID(), hardwareKey);
			existing.setServerKey(hardwareKey);
		}
		return existing;
	}

	public ApplicationServer getRegisteredApplicationServer() throws ServerArchipelException {
		AppServer appServer = AppServer.getInstance();
		return pdApplicationServer.getRegisteredServer(appServer.getApplicationServerName().toUpperCase(), appServer.getApplicationServerPort());
	}

	@AbsTransactional(doCommit = true)
	public void updateServerTimestamp2(long applicationServerId) throws ServerArchipelException {
		pdApplicationServer.updateServerTimestamp(applicationServerId);
	}

	public Timestamp getServerShutDownTime(long applicationServerId) throws ServerArchipelException {
		return pdApplicationServer.getServerShutDownTime(applicationServerId);
	}

	/**
	 * Takes the master role of the cluster when it has no master or its master's timestamp is
	 * older than two cache refresh periods.
	 */
	@AbsTransactional(doCommit = true)
	public boolean tryToBecomeMaster(long clusterId) throws ServerArchipelException {
		return pdApplicationServer.takeMasterRole(clusterId, AppServer.getInstance().getRegisteredDBObject().getID());
	}

	public IApplicationServer getMasterApplicationServer(long clusterId) throws ServerArchipelException {
		return pdApplicationServer.getMasterApplicationServer(clusterId);
	}

	@AbsTransactional(doCommit = true)
	public void updateProcessesHeartBeat(List<Long> plantProcessIds, long applicationServerId) throws ServerArchipelException {
		pdPlantProcess.updateHeartBeat(plantProcessIds, applicationServerId);
	}

	@AbsTransactional(doCommit = true)
	public long getSequenceNextVal(String seqName) throws ServerArchipelException {
		return pdApplicationServer.getSequenceNextVal(seqName);
	}

	public long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException {
		Object count = pdApplicationServer.selectOneColumnGeneric(sqlCountStatement);
		return count == null ? 0 : ((Number) count).longValue();
	}

	public DatabaseSettings loadDatabaseSettings() throws ServerArchipelException {
		return pdApplicationServer.loadDatabaseSettings();
	}

	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() throws ServerArchipelException {
		return pdApplicationServer.loadDatabaseLoggingSettings();
	}

	@AbsTransactional(doCommit = true)
	public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli) throws ServerArchipelException {
		pdApplicationServer.storeDatabaseLoggingSettings(dsli);
	}

	@AbsTransactional(doCommit = true)
	public void updateDatabaseEnvironmentSetting(String environment) throws ServerArchipelException {
		pdApplicationServer.updateDatabaseEnvironment(environment);
	}

	public VersionDto fillDatabaseVersion() throws ServerArchipelException {
		return pdApplicationServer.getDatabaseVersion();
	}

	/**
	 * The version of the database engine, from the connection's metadata.
	 */
	public VersionDto fillOracleVersion() throws ServerArchipelException {
		return pdApplicationServer.getDatabaseEngineVersion();
	}

	public void testDatabaseConnection() throws ServerArchipelException {
		pdApplicationServer.selectOneColumnGeneric("select 1 from dual");
	}

	public String getMessageAtLogin() throws ServerArchipelException {
		return pdApplicationServer.getMessageAtLogin();
	}

	@AbsTransactional(doCommit = true)
	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {
		pdApplicationServer.storeConnectedUsers(AppServer.getInstance().getRegisteredDBObject().getID(), singleUsers, fullUsers);
	}

	// ---- system settings and languages ------------------------------------------------

	public List<Plant> getDistinctPlantList() throws ServerArchipelException {
		return pdSystemSetting.getDistinctPlantList();
	}

	/**
	 * Per plant, its own settings, completed by the default rows (those without a plant).
	 */
	public Map<Plant, Map<String, SystemSettingMin>> getSystemSettingsListFromDB(List<Plant> plants) throws ServerArchipelException {
		Map<Plant, Map<String, SystemSettingMin>> result = new HashMap<>();
		for (Plant plant : plants) {
			result.put(plant, getSystemSettingListForPlant(plant));
		}
		return result;
	}

	public Map<String, SystemSettingMin> getSystemSettingListForPlant(Plant plant) throws ServerArchipelException {
		Map<String, SystemSettingMin> settings = new HashMap<>();
		for (SystemSetting ss : pdSystemSetting.getSystemSettings(plant == null ? -1 : plant.getID())) {
			SystemSettingMin current = settings.get(ss.getName());
			// a plant's own row wins over the default row
			if (current == null || current.isUsedAsDefault()) {
				settings.put(ss.getName(), ss.toMin());
			}
		}
		return settings;
	}

	/**
	 * Writes the settings of each plant (its own rows, completed by the default rows) into the
	 * folder, a file DebugSystemSettings_&lt;plant&gt;.csv per plant with the lines "plant;name;value"
	 * that SystemSettingDebugProcessing reads (no plant on a default row); returns the files written.
	 */
	public List<String> exportSystemSettings(String folder) throws ServerArchipelException {
		List<String> files = new ArrayList<>();
		for (Plant plant : pdSystemSetting.getDistinctPlantList()) {
			Map<String, String> lines = new java.util.LinkedHashMap<>();
			for (SystemSetting ss : pdSystemSetting.getSystemSettings(plant.getID())) {
				lines.put(ss.getName(), (ss.getPlant() == null ? "" : String.valueOf(ss.getPlant().getID())) + ";" + ss.getName() + ";" + ss.getValue());
			}
			java.nio.file.Path file = java.nio.file.Paths.get(folder, "DebugSystemSettings_" + plant.getID() + ".csv");
			try {
				java.nio.file.Files.createDirectories(file.getParent());
				java.nio.file.Files.write(file, lines.values());
			} catch (java.io.IOException e) {
				ExceptionHandlerServer.handle(e);
			}
			files.add(file.toString());
		}
		return files;
	}

	public Language getLanguageFromHiddenTable(String languageCode) throws ServerArchipelException {
		long id = pdApplicationServer.getLanguageIdByCode(languageCode);
		if (id <= 0) {
			return null;
		}
		Language language = new Language(id);
		pdLanguage.load(language);
		return language;
	}

	public Plant getPlantInfoForLogin(long plantID) throws ServerArchipelException {
		Plant plant = new Plant(plantID);
		pdPlant.load(plant);
		return plant;
	}

	// ---- plant processes --------------------------------------------------------------

	public List<PlantProcess> getAllServerProcesses() throws ServerArchipelException {
		return Main.getBean(ApplicationAccessService.class).getAllServerProcesses(AppServer.getInstance().getAppServerClusterID());
	}

	public PlantProcess getPlantProcess(long plantProcessId) throws ServerArchipelException {
		PlantProcess pp = new PlantProcess(plantProcessId);
		pdPlantProcess.load(pp);
		return pp;
	}

	public boolean isAnyProcessInProgress() throws ServerArchipelException {
		return pdPlantProcess.countProcessesInProgress(AppServer.getInstance().getRegisteredDBObject().getID()) > 0;
	}

	/**
	 * Processes this server left in progress (status 1) when it stopped are set to failed (3).
	 */
	@AbsTransactional(doCommit = true)
	public void setToFailedProcessesInProgress() throws ServerArchipelException {
		ApplicationServer as = AppServer.getInstance().getRegisteredDBObject();
		pdPlantProcess.setToFailedProcessesInProgress(as == null ? -1 : as.getID());
	}

	/**
	 * The next run of a process whose scheduled time has passed, stored with the process.
	 */
	@AbsTransactional(doCommit = true)
	public Timestamp computeFirstRun(PlantProcess plantProcess) throws ServerArchipelException {
		Timestamp next = plantProcess.computeScheduledDateTime(Calendar.getInstance());
		plantProcess.setScheduledDateTime(next);
		pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
		return next;
	}

	/**
	 * Runs a plant process now, through the scheduled-process engine: a run that throws is marked
	 * failed (status 3) with its error as an error line of the job log, and the job log of every
	 * run gets its end time.
	 */
	public long runPlantProcess(PlantProcess plantProcess, boolean reschedule) throws Exception {
		pdPlantProcess.load(plantProcess);
		plantProcess.setAbsLogProcessJob(null);
		ApplicationAccessService service = Main.getBean(ApplicationAccessService.class);
		try {
			return service.runProcessWithinTrans(plantProcess, reschedule, null, null);
		} catch (Exception e) {
			writeErrorLine(plantProcess.getAbsLogProcessJob(), e);
			service.onProcessException(e, plantProcess);
			// onProcessException stores the status and throws e again
			throw e;
		} finally {
			service.onProcessExecFinally(plantProcess.getAbsLogProcessJob() == null ? -1 : plantProcess.getAbsLogProcessJob().getID());
		}
	}

	/** The error of a failed run as an error line of its job log, when it has one. */
	private void writeErrorLine(AbsLogProcessJob job, Exception e) {
		if (job == null) {
			return;
		}
		try {
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			AbsLogProcessJobPart part = new AbsLogProcessJobPart();
			part.setAbsLogProcessJob(job);
			logProcessJob.writeAbsProcessLogLineToDB(logProcessJob.createAbsLogProcessJobPart(part).getID(),
					e.getMessage() == null ? e.toString() : e.getMessage(), 3);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error line of process job log " + job.getID());
		}
	}

	// ---- system users and logins ------------------------------------------------------

	public SysUserProfile getFirstSysUserID() throws ServerArchipelException {
		return pdSysUserProfile.getMinSystemUser();
	}

	public ConcurrentMap<Long, String> getSysUsersInfoList() throws ServerArchipelException {
		ConcurrentMap<Long, String> result = new ConcurrentHashMap<>();
		for (SysUserProfile sup : pdSysUserProfile.getSystemUserList()) {
			result.put(sup.getID(), sup.getName());
		}
		return result;
	}

	/** The user's full name, null for an unknown user (or when it cannot be read, which is logged). */
	public String getSysUserFullName(String userName) {
		try {
			SysUserProfile sup = pdSysUserProfile.findSysUser(userName);
			return sup == null ? null : sup.getFullName();
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Full name of user " + userName);
			return null;
		}
	}

	public SysUserProfile getSysUserProfileByLogin(String userName) throws ServerArchipelException {
		return pdSysUserProfile.getSysUserProfileByUsername(userName);
	}

	public SysUserProfile checkSysUser(String userName) throws ServerArchipelException {
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName);
		if (sup == null) {
			throw new InvalidSysUserException();
		}
		return sup;
	}

	public SysUserProfile checkUserPassCombination(String userName, String password) throws ServerArchipelException {
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName, password);
		if (sup == null) {
			throw new InvalidSysUserException();
		}
		return sup;
	}

	/**
	 * As checkUserPassCombination, but after maxRetries failed logins only a solved captcha lets
	 * the user try again.
	 */
	public SysUserProfile checkUserPassSecured(String userName, String password, int maxRetries, boolean solvedCaptcha)
			throws ServerArchipelException {
		SysUserProfile known = pdSysUserProfile.getSysUserProfileByUsername(userName);
		if (known != null && !solvedCaptcha && AppServer.getInstance().getInvalidLoginCounter(known.getID()) >= maxRetries) {
			throw new InvalidSysUserException();
		}
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName, password);
		if (sup == null) {
			if (known != null) {
				invalidLogin(null, known);
			}
			throw new InvalidSysUserException();
		}
		AppServer.getInstance().clearInvalidLoginCounter(sup.getID());
		return sup;
	}

	/**
	 * Counts a failed login; at the plant's MAXINCORRECTLOGINS the user is locked out (the count
	 * is committed before SysUserLockedOutException is thrown).
	 */
	@AbsTransactional(doCommit = true)
	public void invalidLogin(Plant plant, SysUserProfile sysUserProfile) throws ServerArchipelException {
		AppServer appServer = AppServer.getInstance();
		appServer.incrementInvalidLoginCounter(sysUserProfile.getID());
		int count = appServer.getInvalidLoginCounter(sysUserProfile.getID());
		pdSysUserProfile.updateIncorrectLogins(sysUserProfile.getID(), count);
		Transaction.commit();
		checkLockedOut(plant, sysUserProfile);
	}

	/**
	 * Refuses a user whose failed logins reached the plant's MAXINCORRECTLOGINS (none without the
	 * setting); a successful login clears the count.
	 */
	private void checkLockedOut(Plant plant, SysUserProfile sysUserProfile) throws ServerArchipelException {
		AppServer appServer = AppServer.getInstance();
		int max = plant == null ? -1 : appServer.getIntSettingValue(plant, "MAXINCORRECTLOGINS");
		if (max > 0 && appServer.getInvalidLoginCounter(sysUserProfile.getID()) >= max) {
			throw new SysUserLockedOutException();
		}
	}

	@AbsTransactional(doCommit = true)
	public void updateSystemUserOnLogOut(long sysUserID) throws ServerArchipelException {
		pdSysUserProfile.updateUserForLogOut(sysUserID);
	}

	public Workstation getWsInfoForLogin(String code) throws ServerArchipelException {
		return getWsInfoForLogin(code, false);
	}

	public Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
		return (Workstation) pdWorkstation.getWorkstation(code, false);
	}

	@AbsTransactional(doCommit = true)
	public long addWorkstationForLogin(Workstation ws) throws ServerArchipelException {
		return pdWorkstation.create(ws);
	}

	@AbsTransactional(doCommit = true)
	public void updateWorkstationForLogin(Workstation ws) throws ServerArchipelException {
		pdWorkstation.store(ws);
	}

	@AbsTransactional(doCommit = true)
	public void updateWorkstationLastUsed(Workstation ws) throws ServerArchipelException {
		if (ws != null) {
			pdWorkstation.updateDateLastUsed(ws.getID());
		}
	}

	public String getCandidateWorkstationIdentifier() {
		try {
			return String.valueOf(pdWorkstation.getLastCandidateWorkstationIdentifier(AppServer.getCurrentSession().getLocale()) + 1);
		} catch (Exception e) {
			throw new IllegalStateException("No candidate workstation identifier: " + e.getMessage(), e);
		}
	}

	/**
	 * Desktop login: checks user, password and workstation, the licensed seats and the
	 * password rules, then opens (or, on reconnect, reuses) the user's session.
	 */
	public UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin,
			boolean checkChangePassword, boolean touchScreen, long loginPlantId, boolean isReconnect) throws ServerArchipelException {
		SessionManagementService sms = Main.getBean(SessionManagementService.class);
		Workstation ws = getWsInfoForLogin(stationNumber, searchSettingsByComputerName);
		// the plant logged into: the one asked for, else the workstation's
		Plant plant = loginPlantId > 0 ? new Plant(loginPlantId) : ws == null ? null : ws.getPlant();
		SysUserProfile known = pdSysUserProfile.getSysUserProfileByUsername(userName);
		if (known != null) {
			checkLockedOut(plant, known);
		}
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName, password);
		if (sup == null) {
			if (known != null) {
				invalidLogin(plant, known);
			}
			throw new InvalidSysUserException();
		}
		if (!sup.isActive()) {
			throw new InactiveSysUserException();
		}
		if (onlySysAdmin) {
			SysUserProfile admin = pdSysUserProfile.getABSSysUser();
			if (admin == null || admin.getID() != sup.getID()) {
				throw new InvalidSysUserException();
			}
			sms.chekifABSADMisAlreadyConnected(sup);
		}
		if (ws == null) {
			throw new InvalidWorkstationException();
		}
		UserSession existing = sms.getExistingSession(userName, ipAddress, portClient, isReconnect, sup, ws);
		if (existing != null) {
			return existing;
		}
		try {
			sms.checkLogin(res(), sup, false);
		} catch (ServerArchipelException e) {
			throw e;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		sms.updateTotalPeakUsers(res(), sup, false);
		BusinessUnit bu = ws.getBusinessUnit() != null ? genericLoad(ws.getBusinessUnit()) : pdSysUserProfile.firstBusinessUnit();
		if (checkChangePassword && !isAutoLogin) {
			sms.doChecksForPasswordChange(sup, bu == null ? null : bu.getPlant());
		}
		Session session = sms.createSession(ipAddress, portClient, isConversion, sup, ws, SESSION_IDS.incrementAndGet());
		session.setBusinessUnit(bu);
		sms.setBuAndPlantDataForSession(session);
		AppServer.getInstance().clearInvalidLoginCounter(sup.getID());
		ServerMgr.getInstance().addUser(sup.getName(), session.getObjectID(), session.getSessionUUID(), sup.isSingleTaskSysUser(),
				session.getWorkstationCode());
		return session.toUserSession();
	}

	/**
	 * Login of a client that takes no licence seat (web services, interfaces).
	 */
	public UserSession loginTransparentUser(String userName, String password, String stationNo, String ipAddress)
			throws ServerArchipelException {
		SysUserProfile sup = checkUserPassCombination(userName, password);
		if (!sup.isActive()) {
			throw new InactiveSysUserException();
		}
		Workstation ws = getWsInfoForLogin(stationNo);
		Session session = AppServer.getInstance().createSessionForLogin(SESSION_IDS.incrementAndGet(), sup, false, ws, ipAddress, 0);
		session.setType(SessionType.TRANSPARENT);
		session.setBusinessUnit(ws != null && ws.getBusinessUnit() != null ? ws.getBusinessUnit() : pdSysUserProfile.firstBusinessUnit());
		AppServer.getInstance().getAllSessions().add(session);
		return session.toUserSession();
	}

	public UserSession loginWebMobileUser(String stationNo, String mobileUser, String password) throws ServerArchipelException {
		return loginTransparentUser(mobileUser, password, stationNo, null);
	}

	/**
	 * Login of a mobile app: the device and its plant are checked, an open session of the same
	 * user and device is reused.
	 */
	public UserSession loginMobileUser(DTOMobileDeviceInfo info) throws Exception {
		SessionManagementService sms = Main.getBean(SessionManagementService.class);
		SysUserProfile sup = checkUserPassCombination(info.getMobileUser(), info.getPassword());
		long plantId = sms.validatePlant(info);
		obvatia.bl.garment.MobileDevice device = sms.validateMobileDevice(info, plantId);
		UserSession existing = sms.getExistingMobileSession(info, sup, device);
		if (existing != null) {
			return existing;
		}
		sms.checkLogin(res(), sup, true);
		Session session = sms.createMobileSession(info, sup, device, SESSION_IDS.incrementAndGet());
		if (session == null) {
			throw new InvalidWorkstationException();
		}
		sms.setBuAndPlantData(info, session, plantId, device);
		AppServer.getInstance().getAllSessions().add(session);
		return session.toUserSession();
	}

	public UserSession loginFirebaseService(FirebaseInfoDTO info) throws ServerArchipelException {
		SessionManagementService sms = Main.getBean(SessionManagementService.class);
		// the push notification service works on behalf of the server's own user
		SysUserProfile sup = AppServer.getInstance().getServerSession().getSysUserProfile();
		UserSession existing = sms.getExistingFirebaseSession(info, sup);
		if (existing != null) {
			return existing;
		}
		Session session = sms.createFirebaseSession(info, sup, SESSION_IDS.incrementAndGet());
		sms.setBuAndPlantDataForSession(session);
		AppServer.getInstance().getAllSessions().add(session);
		return session.toUserSession();
	}

	/**
	 * Login of the Angular web application, on behalf of the REST session that calls.
	 */
	public UserSession loginAngularWebAppUser(AngularSessionInfoDTO info, boolean refreshBuWs) throws ServerArchipelException {
		SessionManagementService sms = Main.getBean(SessionManagementService.class);
		// the web application logs in through the REST session that calls, a transparent session
		// whose business unit and workstation then become those asked for
		Session restSession = Optional.of(AppServer.getCallingSession())
				.filter(s -> s.getType() == SessionType.TRANSPARENT)
				.orElseThrow(InvalidSysUserException::new);
		SysUserProfile sup = restSession.getSysUserProfile();
		UserSession existing = sms.getExistingAngularAppSession(info, sup);
		if (existing != null) {
			if (refreshBuWs) {
				sms.setBusinessUnitAndWokstation(info, restSession, null);
			}
			return existing;
		}
		Session session = sms.createAngularAppSession(info, sup, SESSION_IDS.incrementAndGet(), restSession);
		AppServer.getInstance().getAllSessions().add(session);
		return session.toUserSession();
	}

	@AbsTransactional(propagation = AbsPropagation.REQUIRED, doCommit = true)
	public void unblockOtherUsedObjects(long workstationId) throws ServerArchipelException {
		pdWorkstation.unblockAllWOinProcessAtWorkstation(workstationId);
	}

	/**
	 * The id of the user with these credentials, for a login at a touch screen or to authorise
	 * a weight override; the latter needs a full-task user.
	 */
	public long verifyIfUserExists(String userName, String password, boolean touchScreen, boolean weightOverride)
			throws ServerArchipelException {
		SysUserProfile sup = checkUserPassCombination(userName, password);
		if (!sup.isActive() || (weightOverride && sup.isSingleTaskSysUser())) {
			throw new InactiveSysUserException();
		}
		return sup.getID();
	}

	public List<Dialogs> getAllDialogsMinimalInfo() throws ServerArchipelException {
		return pdDialogs.getAllDialogsMinimalInfo();
	}

	// ---- server caches -----------------------------------------------------------------

	/** Status ids per status type and code (table STATUS). */
	public ConcurrentMap<String, ConcurrentMap<String, Long>> buildStatusesList() throws ServerArchipelException {
		return pdApplicationServer.getStatuses();
	}

	/** Stay ids per stay type and number (table STAY). */
	public ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> buildStaysList() throws ServerArchipelException {
		return pdApplicationServer.getStays();
	}

	public Map<Long, ModificationGroup> buildModificationsGroupList() throws ServerArchipelException {
		Map<Long, ModificationGroup> result = new HashMap<>();
		for (ModificationGroup mg : genericGetAll(null, ModificationGroup.class)) {
			result.put(mg.getID(), mg);
		}
		return result;
	}

	public List<AutomaticFlag> getAutomaticFlagsList() throws ServerArchipelException {
		return genericGetAll(null, AutomaticFlag.class);
	}

	public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException {
		return genericLoad(new SoundConfiguration(id));
	}

	public MUAWearerProfile getMUAWearerProfile(long id) throws ServerArchipelException {
		return genericLoad(new MUAWearerProfile(id));
	}

	private <T extends PersistentObject> T genericLoad(T po) throws ServerArchipelException {
		@SuppressWarnings("unchecked")
		IPersistenceDelegate<T> pd = (IPersistenceDelegate<T>) PersistenceDelegate.getPersistenceDelegateByPO(po.getClass());
		pd.load(po);
		return po;
	}

	/** Refreshes the languages kept by the server. */
	public void refreshLanguagesCache() throws ServerArchipelException {
		languages = genericGetAll(null, Language.class);
	}

	public List<Language> getLanguages() {
		return languages;
	}

	public List<Language> getLicenseLanguages() {
		return licenseLanguages;
	}

	/** The licensed languages are those of the licence; without a licence, none. */
	public void refreshLicenseLanguagesCache() throws ServerArchipelException {
		List<Language> licensed = new ArrayList<>();
		if (ServerMgr.getInstance().getLatestLicInfo() != null) {
			licensed.addAll(pdApplicationServer.getLicenseLanguages());
		}
		licenseLanguages = licensed;
	}

	/**
	 * Stores, per plant, the hours between the plant's time zone and the server's.
	 */
	@AbsTransactional(doCommit = true)
	public void setPlantsTimezoneHrsDiff() throws ServerArchipelException {
		pdApplicationServer.updatePlantsTimezoneHrsDiff(java.util.TimeZone.getDefault());
	}

	/** Plants without a time zone get the given one. */
	@AbsTransactional(doCommit = true)
	public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException {
		pdApplicationServer.fillTimezoneInPlantTable(timezone);
	}

	public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException {
		HashMap<Long, ReportServerCluster> result = new HashMap<>();
		for (ReportServerCluster rsc : genericGetAll(null, ReportServerCluster.class)) {
			result.put(rsc.getID(), rsc);
		}
		return result;
	}

	/** Report parameters are only needed while a report runs; older than a day they go. */
	@AbsTransactional(doCommit = true)
	public void cleanUpReportParam() throws ServerArchipelException {
		pdApplicationServer.cleanUpReportParams();
	}

	@AbsTransactional(doCommit = true)
	public long createReportParams(ArrayList<ReportParam> parameters) throws ServerArchipelException {
		return pdReportParam.createReportParams(parameters);
	}

	/**
	 * Stores the predefined reports that come with the program, listed in the resource
	 * PredefinedReports.txt (dialog code;report file;Dutch;English;German description per line).
	 */
	@AbsTransactional(doCommit = true)
	public void storeFixedInfoPredefinedReport() throws ServerArchipelException {
		List<String> fixedInfo = new ArrayList<>();
		java.io.InputStream in = getClass().getResourceAsStream("/PredefinedReports.txt");
		if (in != null) {
			try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					String[] parts = line.split(";", -1);
					if (parts.length == 5) {
						fixedInfo.addAll(java.util.Arrays.asList(parts));
					}
				}
			} catch (java.io.IOException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		Main.getBean(ApplicationAccessService.class).storePredefinedReportFixedInfo(fixedInfo.toArray(new String[0]),
				AppServer.getCurrentSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	/** The database must run with the territory the settings name; a mismatch is only logged. */
	public void checkDatabaseSettingsNlsTerritory() throws ServerArchipelException {
		DatabaseSettings ds = pdApplicationServer.loadDatabaseSettings();
		if (ds != null && ds.getCustomerLocale() != null
				&& !ds.getCustomerLocale().getCountry().isEmpty() && !ds.getCustomerLocale().getCountry().equals(java.util.Locale.getDefault().getCountry())) {
			ExceptionHandlerServer.addToLogOnly("Database locale " + ds.getCustomerLocale() + " differs from the server locale " + java.util.Locale.getDefault());
		}
	}

	/** Writes the database's tables and row counts to the server log, for support. */
	public void debugDatabase(String databaseUsername) throws ServerArchipelException {
		for (String line : pdApplicationServer.getTableRowCounts(databaseUsername)) {
			ExceptionHandlerServer.addToLogOnly(line);
		}
	}

	@AbsTransactional(doCommit = true)
	public void synchronizeLicenseLanguages(List<Language> licenseLanguages) throws ServerArchipelException {
		pdApplicationServer.storeLicenseLanguages(licenseLanguages);
	}

	@AbsTransactional(doCommit = true)
	public void synchronizeDialogsDescriptions(java.util.Set<Dialogs> dialogs, List<Language> licenseLanguages) throws ServerArchipelException {
		Map<String, Long> languageIds = new HashMap<>();
		for (Language language : licenseLanguages) {
			languageIds.put(language.getCode(), language.getID());
		}
		for (Dialogs dialog : dialogs) {
			pdDialogs.synchronizeDialogDescriptions(dialog, languageIds);
		}
	}

	/**
	 * Brings the descriptions of all dialogs in line with the licensed languages.
	 */
	@AbsTransactional(doCommit = true)
	public void synchronizeWebMenuDialogsDescriptions() throws ServerArchipelException {
		synchronizeDialogsDescriptions(new java.util.HashSet<>(pdDialogs.getAllDialogsMinimalInfo()), licenseLanguages);
	}

	/** Nothing is stored from a licence file that this server cannot read. */
	@AbsTransactional(doCommit = true)
	public void storeAllFromLicFile(LicInfo licInfo) throws ServerArchipelException {
		if (licInfo != null) {
			try {
				Main.getBean(ApplicationAccessService.class).setInactiveDialogs(licInfo);
			} catch (java.sql.SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/** Stores the licensed seats (single-task and full-task users) with the peak users. */
	@AbsTransactional(doCommit = true)
	public void storeLicenses(long singleTaskLicenses, long fullTaskLicenses) throws ServerArchipelException {
		pdPeakUsers.storeLicenses(singleTaskLicenses, fullTaskLicenses);
	}

	@AbsTransactional(doCommit = true)
	public void addPeakUsersTotalsRow() throws ServerArchipelException {
		pdPeakUsers.addTotalsRow();
	}

	/**
	 * Reports the customers that have no rent price at all.
	 */
	public void testAllPrices() throws ServerArchipelException {
		for (String customerCode : pdApplicationServer.getCustomersWithoutRentPrices()) {
			ExceptionHandlerServer.addToLogOnly("Customer without rent prices: " + customerCode);
		}
	}

	// ---- users, passwords and login lists ----------------------------------------------

	public boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws ServerArchipelException {
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName);
		return sup != null && sup.isActive() && (sup.getUserGroup() == null || sup.getUserGroup().isAllowChangePassword() || !forMenu);
	}

	/**
	 * Changes a user's password after checking the old one and the group's password rules.
	 */
	@AbsTransactional(doCommit = true)
	public void changeSystemUserPassword(String userName, String oldPassword, String newPassword, String retypePassword)
			throws ServerArchipelException {
		SysUserProfile sup = checkUserPassCombination(userName, oldPassword);
		if (newPassword == null || !newPassword.equals(retypePassword)) {
			throw new ServerArchipelException(res().getString("msgPasswordsDoNotMatch"), "");
		}
		int complexity = sup.getUserGroup() == null ? 0 : sup.getUserGroup().getPasswordComplexity();
		int minLength = sup.getUserGroup() == null ? 0 : sup.getUserGroup().getMinPasswordLength();
		String error = validatePassword(newPassword, userName, complexity, minLength);
		if (error != null) {
			throw new ServerArchipelException(error, "");
		}
		pdSysUserProfile.updatePassword(sup.getID(), newPassword);
	}

	/**
	 * Null when the password is acceptable, otherwise the reason. Complexity 1 asks for
	 * letters and digits, 2 also for upper and lower case and another character.
	 */
	public String validatePassword(String password, String loginName, int complexity, int minLength) {
		ABSResourceBundle res = res();
		if (password == null || password.length() < minLength) {
			return res.getString("msgPasswordTooShort") + " " + minLength;
		}
		if (loginName != null && password.equalsIgnoreCase(loginName)) {
			return res.getString("msgPasswordEqualsLogin");
		}
		boolean letter = password.chars().anyMatch(Character::isLetter);
		boolean digit = password.chars().anyMatch(Character::isDigit);
		boolean upper = password.chars().anyMatch(Character::isUpperCase);
		boolean lower = password.chars().anyMatch(Character::isLowerCase);
		boolean other = password.chars().anyMatch(c -> !Character.isLetterOrDigit(c));
		if ((complexity >= 1 && !(letter && digit)) || (complexity >= 2 && !(upper && lower && other))) {
			return res.getString("msgPasswordNotComplex");
		}
		return null;
	}

	public SysUserProfile getSysUserProfileByDomainUser(String domainUserName) throws ServerArchipelException {
		return pdSysUserProfile.getSysUserProfileByUsername(domainUserName);
	}

	public Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException {
		return pdSystemUserPreference.getSystemUserPreferences(sysUserID);
	}

	public ArrayList<Integer> getCounterPendingContacts(long systemUserID) throws ServerArchipelException {
		return pdContact.getCountersPendingContacts(systemUserID);
	}

	public Workstation getExistingWorkstation(String description) throws ServerArchipelException {
		return pdApplicationServer.getWorkstationByDescription(description);
	}

	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {
		return pdApplicationServer.getAllBusinessUnitsForLogin();
	}

	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
		return pdApplicationServer.getAllWorkstationsForLogin();
	}

	public InternalImage getPlantImage(long plantID) throws ServerArchipelException {
		return pdApplicationServer.getImage("PLANT", "IMAGE", plantID);
	}

	public InternalImage getMUAProductImage(long id) throws ServerArchipelException {
		return pdApplicationServer.getImage("MUAPRODUCTIMAGE", "IMAGE", id);
	}
}
