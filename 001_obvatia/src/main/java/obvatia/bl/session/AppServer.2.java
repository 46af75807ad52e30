package obvatia.bl.session;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.UpdateFailoverProcesses;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSystemUtils;
import obvatia.util.AbsThreadFactory;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

	private final static Logger	log							= Logger.getLogger(AppServer.class);

	private transient ABSResourceBundle	res							= ABSResourceBundle.getBundle("ServerMessages_Res");

	private static AppServer			appServer					= null;

	/** contains all open sessions */
	private transient List<Session>		allSessions					= Collections.synchronizedList(new ArrayList<>());

	/** contains system session */
	private static transient Session			serverSession				= null;

	private ApplicationServer			registeredDBObject;					

	private transient ScheduledExecutorService		updateServerCacheExecutor;
	private transient ScheduledExecutorService		cleanUpReportParamExecutor;
	private transient ScheduledExecutorService		updateDbLoggingInfoExecutor;
	private transient ScheduledExecutorService		updateServerShutDownTimeExecutor;
	private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;
	private transient Transaction					transactionForDBLogging		= null;
	
	private transient ILoadBalancerSlave 				loadBalancer;
	private transient UpdateFailoverProcesses 			updateFailoverProcesses;
	private transient Thread							updateFailoverProcessesThread;	
	
	/** contains user id and name for all application users*/
	private transient	ConcurrentMap<Long, String>			sysUsersInfo;							
	private Map<Plant, Map<String, SystemSettingMin>>	systemSettingsHT;														
	
	private final transient Object			flagSynchronizedScheduledProcesses	= new Object();
	
	private List<Dialogs> 		dbCachedDialogs = Collections.emptyList();	
	
	private class TaskUpdateServerCache implements Runnable {

		public void run() {
			try {
				log.info("TaskUpdateServerCache started");
				// Every cache refresh needs the server session bound to this timer thread. The
				// finally block always ends it, even when a step throws.
				startSession(serverSession);
				try {
					// A timestamp failure is logged separately so that the UI update, cache
					// refresh and license check still run.
					updateServerTimestamp();
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "Exception in Server Maintenance Task That Update Server Timestamp ");
				}
				ServerMgr.getInstance().updateUI();
				// Steps run in a fixed order: cleanUpSessions, then the database cache reload,
				// then app server info, then load balancer refresh, then the scheduled process
				// list. A failure in any step skips the steps after it and the license check,
				// until the next 5-minute run.
				updateServerCacheAndProcess();
				ServerMgr.getInstance().checkLicense();
				log.info("TaskUpdateServerCache completed");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			} finally {
				endSession();
			}
		}
	}


	private class TaskCleanUpReportParam implements Runnable {

		public void run() {
			try {
				log.info("TaskCleanUpReportParam started");
				runInServerSession(mgr -> mgr.cleanUpReportParam());
				log.info("TaskCleanUpReportParam completed");				
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, null);
			}
		}
	}

	private class TaskUpdateServerShutDownTime implements Runnable {

		public void run() {
			try {
				log.info("TaskUpdateServerShutDownTime started");
				// A non-null shutdown time for this server stops the load balancer once and clears
				// the field, so later runs skip this block.
				serverShutDownTime	= callInServerSession(mgr -> mgr.getServerShutDownTime(registeredDBObject.getID()));
				// This field is not volatile and is written from the timer thread. Code that reads
				// it on other threads gets no visibility guarantee.
				if (serverShutDownTime != null && loadBalancer != null) {
					// stop the load balancer when server is going to shutdown
					loadBalancer.stopService();
					loadBalancer	= null;
				}
				log.info("TaskUpdateServerShutDownTime completed");
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}
	
	/** Refreshes the database logging settings */
	private class TaskUpdateDatabaseLoggingInfo implements Runnable {

		public void run() {
			try {
				log.info("TaskUpdateDatabaseLoggingInfo started");
				startSession(serverSession);
				updateDBLoggingSettings();
				log.info("TaskUpdateDatabaseLoggingInfo completed");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, null);
			} finally {
				endSession();
			}
		}
	}

	/**
	 * A null updateFailoverProcesses makes this a no-op. If it is set, the thread is assumed to be
	 * non-null. The join waits with no timeout for the worker to finish after stopUpdate().
	 */
	private void stopUpdateFailoverProcesses() {
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.stopUpdate();
			try {
				updateFailoverProcessesThread.join();
			} catch (InterruptedException e) {
				// The interrupt flag is restored so callers further up still see the interrupt.
				Thread.currentThread().interrupt();
			} finally {
				updateFailoverProcessesThread	= null;
			}
		}
	}
	
	/**
	 * This throws NullPointerException if the failover updater has not been created yet.
	 */
	public void addProcessForUpdateFailover(IPlantProcess pp) {		
		updateFailoverProcesses.addService(pp);
	}
	
	public void removeProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.removeService(pp);
	}

	/**
	 * Startup order matters. The caches must be loaded before the load balancer starts, and
	 * startTimers checks whether the load balancer is the master to decide whether scheduled
	 * processes run.
	 */
	public synchronized void startUp() throws ServerArchipelException {
		log.info("startup started");
		setToFailedProcessesInProgress();
		refreshServerCacheFromDatabase();		
		reStartLoadBalancerService(true);
		storeFixedInfoPredefinedReport();
		startTimers();

		setPlantsTimezoneHrsDiff();

		log.info("startup completed");
	}
	
	public List<Dialogs> getDbCachedDialogs() throws ServerArchipelException {
		// An empty list is treated as not loaded, so an empty result from the database is fetched
		// again on every call.
		if(dbCachedDialogs == null || dbCachedDialogs.isEmpty()) {
			dbCachedDialogs = callInServerSession(mgr -> ((ApplicationAccessMgr)mgr).getAllDialogsMinimalInfo());
		}
		return dbCachedDialogs;
	}

     public synchronized void shutDown() throws NamingException, ServerArchipelException {
		// Shutdown sequence: disconnect sessions, stop the timers and the load balancer, then the
		// failover thread, then the lists, and finally release the logging transaction.
		setContext(null);

		if (ServerMgr.isLicenseCummulative()) {
			storeUsers(0, 0);
		}

		String loginNameFull = "";
		int shouldRemain = 0;
		int sessionNoFromList = 0;

		// disconnect all sessions except the server session
		while (allSessions.size() > shouldRemain) {
			Session session = allSessions.get(sessionNoFromList);
			if(session instanceof MobileUserSession){
				loginNameFull = " Mobile User Session disconnect. ";
			}else {
				if (session.getType() == SessionType.TRANSPARENT)
					loginNameFull = " User Session disconnect. ";
				else
					loginNameFull = " Session disconnect. ";
			}			
			log.info("Server shutdown." + loginNameFull + session.toString());

			if (!session.equals(serverSession)) {
				ServerMgr.getInstance().disconnect(session.getObjectID());
				sessionNoFromList = 0;
			} else {
				// The server session stays in the list while the others are disconnected, so the
				// loop stops when it is the only one left. The list is cleared below regardless.
				shouldRemain = 1;
				sessionNoFromList = allSessions.size() - 1;
			}
		}

		allSessions.clear();

        stopTimers();
        
        // Shutdown the LoadBalancerService
        stopLoadBalancer();
        
        stopUpdateFailoverProcesses();
        
        resetAppServerLists();
        try {
        	if (transactionForDBLogging != null) {
        		Main.getBean(TransactionHelper.class).getTransMgrInstance().releaseTransaction(transactionForDBLogging);
        	}
        } catch (Exception ex) {
        	ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        appServer = null;
    }
    
    public void updateServerCacheAndProcess() throws ServerArchipelException {
		log.info("updateServerCacheAndProcess started");
		
		cleanUpSessions();

		refreshServerCacheFromDatabase();
		
		refreshAppicationServerInfo();

		refreshLoadBalancerService();
		
		updateServerScheduledProcessesList();

		log.info("updateServerCacheAndProcess completed");
	}

    public void updateServerTimestamp() throws ServerArchipelException {
    	// An unregistered server, meaning a null object or an ID of 0 or less, has no row to
    	// update, so the call is skipped without any check.
    	if(registeredDBObject == null || registeredDBObject.getID() <= 0) return;
		doCheck();
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			// A nested session is used because callers such as the cache timer already hold the
			// server session.
			startNestedSession(serverSession);
			applicationAccessMgr.updateServerTimestamp2(registeredDBObject.getID());
		} finally {
			endNestedSession();
		}
    }

	public void startTimers() throws ServerArchipelException {
		log.info("startTimers started");
		// Only the master app server schedules plant processes. The maintenance timers run on
		// every server.
		if (loadBalancer instanceof IMasterAppServer) {
			startScheduledProcesses();
		}
		startUpdateServerCacheTimer();
		startUpdateServerShutDownTimer();
		startCleanUpReportParamTimer();		
		startUpdateDatabaseLoggingInfoTimer();

		log.info("startTimers completed");
	}

	private void startUpdateDatabaseLoggingInfoTimer() {
		final AbsThreadFactory updateDbLoggingInfoThreadFactory = new AbsThreadFactory("TaskUpdateDatabaseLoggingInfo", true);
		// Each task gets its own single-thread executor, so a slow task delays only its own later
		// runs. With scheduleAtFixedRate, an exception escaping run() would cancel later runs, so
		// each task catches everything.
		updateDbLoggingInfoExecutor = Executors.newSingleThreadScheduledExecutor(updateDbLoggingInfoThreadFactory);
		final Runnable	updateDbLoggingInfoRunnable = new TaskUpdateDatabaseLoggingInfo();
		updateDbLoggingInfoExecutor.scheduleAtFixedRate(updateDbLoggingInfoRunnable, 5L, 5L, TimeUnit.MINUTES);
	}

	private void startCleanUpReportParamTimer() {
		// Delay in minutes from now until 01:00 tomorrow. For example, at 22:30 the delay is 150
		// minutes. After that the task repeats every 1440 minutes at a fixed rate, so it can drift
		// from 01:00 across a DST change.
		Long oneHourAfterMidnight = LocalDateTime.now().until(LocalDate.now().plusDays(1).atStartOfDay().plusHours(1), ChronoUnit.MINUTES);
		final AbsThreadFactory cleanUpReportParamThreadFactory = new AbsThreadFactory("TaskCleanUpReportParam", true);
		cleanUpReportParamExecutor = Executors.newSingleThreadScheduledExecutor(cleanUpReportParamThreadFactory);
		final Runnable	cleanUpReportParamRunnable = new TaskCleanUpReportParam();
		cleanUpReportParamExecutor.scheduleAtFixedRate(cleanUpReportParamRunnable, oneHourAfterMidnight,
				TimeUnit.DAYS.toMinutes(1L), TimeUnit.MINUTES);
	}

	private void startUpdateServerShutDownTimer() {
		final AbsThreadFactory updateServerShutDownThreadFactory = new AbsThreadFactory("TaskUpdateServerShutDownTime", true);
		updateServerShutDownTimeExecutor = Executors.newSingleThreadScheduledExecutor(updateServerShutDownThreadFactory);
		final Runnable	updateServerShutDownTimeRunnable = new TaskUpdateServerShutDownTime();
		updateServerShutDownTimeExecutor.scheduleAtFixedRate(updateServerShutDownTimeRunnable, 5L, 5L, TimeUnit.MINUTES);
	}

	private void startUpdateServerCacheTimer() {
		final AbsThreadFactory updateServerCacheThreadFactory = new AbsThreadFactory("TaskUpdateServerCache", true);
		updateServerCacheExecutor = Executors.newSingleThreadScheduledExecutor(updateServerCacheThreadFactory);
		final Runnable	updateServerCacheRunnable = new TaskUpdateServerCache();
		updateServerCacheExecutor.scheduleAtFixedRate(updateServerCacheRunnable, 5L, 5L, TimeUnit.MINUTES);
	}

	private void setPlantsTimezoneHrsDiff() throws ServerArchipelException{
		log.info("setPlantsTimezoneHrsDiff started");
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			applicationAccessMgr.setPlantsTimezoneHrsDiff();
		} finally {
			endNestedSession();
		}
		log.info("setPlantsTimezoneHrsDiff completed");
	}

	private void startScheduledProcesses() throws ServerArchipelException {
		// Processes already scheduled are stopped first, so calling this again does not create a
		// second executor for the same process.
		stopScheduledProcesses();
		setSystemClockDrifting(false);
		synchronized(flagSynchronizedScheduledProcesses) {
			try {
				List<PlantProcess> processes = getAllServerProcesses();
				if (processes != null && !processes.isEmpty()) {
					// The map stays null when there are no processes. stopScheduledProcesses
					// treats null as "nothing scheduled".
					scheduledProcesses = new HashMap<>();
					for (Iterator<PlantProcess> it = processes.iterator(); it.hasNext();) {
						PlantProcess plantprocess = it.next();
						createAndScheduleProcess(plantprocess);
					}
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ");
			}
		}
	}

	public void stopTimers() throws ServerArchipelException {
		log.info("stopTimers started");
		
		// Each timer gets up to 10 seconds to finish its current run.
		ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateServerCacheExecutor, TimeUnit.SECONDS.toMillis(10L));
		ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(cleanUpReportParamExecutor, TimeUnit.SECONDS.toMillis(10L));
		ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateDbLoggingInfoExecutor, TimeUnit.SECONDS.toMillis(10L));
		ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateServerShutDownTimeExecutor, TimeUnit.SECONDS.toMillis(10L));
			
		stopScheduledProcesses();
		
		log.info("stopTimers completed");
	}

	public void stopScheduledProcesses() {
		synchronized(flagSynchronizedScheduledProcesses) {
			if (scheduledProcesses != null) {
				if (loadBalancer instanceof IMasterAppServer) {
					// Running process instances are killed before their executors shut down. Each
					// executor then has up to 30 seconds to terminate.
					loadBalancer.killAllRunningProcesses();
				}
				// Entries may be null or may have no executor. Both cases are skipped.
				scheduledProcesses.forEach((k, v) -> {
					ScheduledExecutorService oldExecutor = v != null ? v.getScheduledExecutorService() : null;
					if (oldExecutor != null) {ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000L); } 
				});
				scheduledProcesses.clear();
				scheduledProcesses = null;
				if (log.isDebugEnabled()) {
					log.debug("All scheduled processes terminated");
				}
			}
		}
	}

	private void refreshServerCacheFromDatabase() throws ServerArchipelException {
		log.info("refreshServerCacheFromDatabase started");
		// The caches are rebuilt in this order, and each builder uses its own nested server
		// session.
		buildLanguagesList();
		buildLicenseLanguagesList();
		buildSysUsersInfoList();
		buildSystemSettingsList();

		buildStatusesList();
		buildStaysList();
		buildAutoFlagsList();
		buildDebugSystemSettingsList();
		buildModificationGroupList();

		log.info("refreshServerCacheFromDatabase completed");
	}

	private void buildLanguagesList() throws ServerArchipelException {
		log.info("buildLanguagesList started");
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			applicationAccessMgr.refreshLanguagesCache();
		} finally {
			endNestedSession();
		}
		log.info("buildLanguagesList completed");
	}

	private void buildLicenseLanguagesList() throws ServerArchipelException {	
		log.info("buildLicenseLanguagesList started");
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			applicationAccessMgr.refreshLicenseLanguagesCache();
		} finally {
			endNestedSession();
		}
		log.info("buildLicenseLanguagesList completed");
	}

	public void testAllPrices() throws ServerArchipelException {
		log.info("Test All prices started");
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			applicationAccessMgr.testAllPrices();
			log.info("Test All prices ended");
		} finally {
			endNestedSession();
		}
	}

	public boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws ServerArchipelException {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		boolean result = false;
		try {
			startNestedSession(serverSession);
			result = applicationAccessMgr.isUserAllowedToChangePassword(userName, forMenu);
		} finally {
			endNestedSession();
		}
		return result;
	}
	
	public String getSysUserFullName(String userName) {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			return applicationAccessMgr.getSysUserFullName(userName);
		} finally {
			endNestedSession();
		}
	}

	public void changeSystemUserPassword(String userName, String oldPassword, String newPassword, String retypePassword) throws ServerArchipelException {	
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			applicationAccessMgr.changeSystemUserPassword(userName, oldPassword, newPassword, retypePassword);
		} finally {
			endNestedSession();
		}
	}
	
	public String validatePassword(String password, String loginName, int userGroupPasswordComplexity, int userGroupMinPasswordLength) throws ServerArchipelException {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			return applicationAccessMgr.validatePassword(password, loginName, userGroupPasswordComplexity, userGroupMinPasswordLength);
		} finally {
			endNestedSession();
		}
	}
	
	/**
	 * loads the cache of system user ids and names from db
	 */
	private void buildSysUsersInfoList() throws ServerArchipelException {
		log.info("buildSysUsersInfoList started");
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			// The whole map is replaced rather than merged, so updates made through
			// updateSysUsersInfo before the reload are taken from the database again.
			sysUsersInfo = applicationAccessMgr.getSysUsersInfoList();
		} finally {
			endNestedSession();
		}
		log.info("buildSysUsersInfoList completed");
	}
	
	/**
	 * remove/update sysUser in cache
	 * @param sysUserID - system user id to be removed or updated
	 * @param sysUserProfile - sysUserProfile 
	 */
	public void updateSysUsersInfo(long sysUserID, SysUserProfile sysUserProfile) throws ServerArchipelException {
		if(sysUserProfile == null) {
			// A null profile means the user is removed. replace() only updates users already
			// cached and never adds new IDs.
			sysUsersInfo.remove(Long.valueOf(sysUserID));
		} else {
			sysUsersInfo.replace(Long.valueOf(sysUserID), sysUserProfile.getName());
		}
	}
	
	public void buildSystemSettingsList() throws ServerArchipelException {
		log.info("buildSystemSettingsList started");
		// The reference is swapped in one assignment, so readers see either the old map or the new
		// one, never a partly built map.
		systemSettingsHT = getSystemSettingsListFromDB();
		log.info("buildSystemSettingsList completed");
	}

	/**
	 * This returns null, after logging, when the plant is missing or its ID is 0 or less, when the
	 * settings are not loaded, or when the plant or setting is absent.
	 */
	private SystemSettingMin getSystemSetting(Plant plant, String settingName) throws ServerArchipelException {
		try{
			if (plant == null || plant.getID() <= 0)
			{
				ExceptionHandlerServer.addToLog(res.getString("msgErrorNoAvailablePlant"));
				return null;
			}
		
			if(systemSettingsHT == null)
			{
				ExceptionHandlerServer.addToLog(res.getString("msgSystem_settings_list"));
				return null;
			}
			else
			{
				if(!systemSettingsHT.containsKey(plant))
				{
					ExceptionHandlerServer.addToLog(res.getString("msgSystemSeting1") + " " + plant.getCode());
					return null;
				}

				Map<String, SystemSettingMin> systemSettingsPerPlantHT = systemSettingsHT.get(plant);

				if (systemSettingsPerPlantHT == null)
				{
					String pattern = res.getString("msgErrorNoSystemSettingsAvailableForPlant");
					MessageFormat messageFormat = new MessageFormat("");
					messageFormat.applyPattern(pattern);
					ExceptionHandlerServer.addToLog(messageFormat.format(new String[] {plant.getCode()}));
					return null;
				}
				else
				{
					if(!systemSettingsPerPlantHT.containsKey(settingName))
					{
						ExceptionHandlerServer.addToLog(res.getString("msgSystem_setting") + " " + settingName + " " + res.getString("msgfor_plant") + " " + plant.getCode() + " " + res.getString("msgdoesnotexist"));
						return null;
					}
					else
						return systemSettingsPerPlantHT.get(settingName);
				}
			}
		} catch (Exception e) {
	    	// Unexpected exceptions are passed to the handler, and if it does not rethrow, the
	    	// method falls through and returns null.
	    	ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system1") + " " + settingName + " " + res.getString("msgfor_plant") + " " + (plant != null ? plant.getCode() : ""));
		}
	
		return null;
	}

	public Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		doCheck();
		SystemSettingMin ssMin = getSystemSetting(plant, settingName);

		if(ssMin != null)
			return ssMin.getValue();
		else
			return null;
	}

	public Map<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException {
		// Unlike getSystemSetting, this throws when the plant is absent. It also fails with
		// NullPointerException if the settings are not loaded or if plant is null.
		if(systemSettingsHT.containsKey(plant))
			return systemSettingsHT.get(plant);
		else
			throw new ServerArchipelException("System setting list for plant " + plant.getCode() + " not loaded !", "");
	}
}
