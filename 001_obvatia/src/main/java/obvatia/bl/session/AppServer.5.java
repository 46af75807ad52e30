package obvatia.bl.session;
import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSystemUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * The AppServer class.
 * 
 * @see obvatia.bl.session.IAppServerCommon
 * @see obvatia.bl.session.IAppServer
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
	private static final Logger log = Logger.getLogger(AppServer.class);

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	private static transient Session serverSession = null;	
	
	private String hostName;
	private int serverPort;
	private ApplicationServer registeredDBObject;
	private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;
	private transient ILoadBalancerSlave loadBalancer;
	private int referenceYear = -1;
	private int referenceWeek = -1;
	
	private final transient Object flagSynchronizedSystemSettingsHT = new Object();

	private final transient Object flagSynchronizedScheduledProcesses = new Object();

	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;
	private String databaseSettingsLocale;
	private String databaseSettingsTimeZone;
	private Boolean isDaylightSavingTimePeriod;
	private int daylightSavingTimeHourOffset;

	private boolean isSystemClockDrifting;

    private static class ScheduledProcess
    {
    	private TaskScheduledProcess process;
    	private ScheduledExecutorService executor;

    	public ScheduledProcess(TaskScheduledProcess process, ScheduledExecutorService executor)
    	{
    		this.process = process;
    		this.executor = executor;
    	}

		public ScheduledExecutorService getScheduledExecutorService() 
    	{
			return executor;
		}
		
		public TaskScheduledProcess getTaskScheduledProcess() 
    	{
			return process;
		}
    }

	/**
	 * Tells whether the given system setting of the plant is used as default.
	 */
	public boolean isSettingUsedAsDefault(obvatia.bl.plant.Plant plant, String settingName) throws ServerArchipelException {
		synchronized(flagSynchronizedSystemSettingsHT) {
			try {
			    SystemSettingMin ssMin = getSystemSetting(plant, settingName);
			    return ssMin != null && ssMin.isUsedAsDefault();
			} catch(Exception e) {
				ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system") + " " + settingName + " " + res.getString("msgfor_plant") +  (plant != null ? plant.getCode() : ""));
				return false;
			}
		}
	}
	
	/**
	 * Returns the code of the server session's current <i>language</i>.
	 * @return The code of the server session's current <i>language</i>.
	 */
	public String getServerLanguageCode() {
		return serverSession.getCurrentLanguage().getCode();
	}

	public Language getServerLanguage() {
		return serverSession.getCurrentLanguage();
	}

	public int getReferenceYear() {
		doCheck();
		
		if (referenceYear > 0)
			return referenceYear;
		else
			return databaseSettingsReferenceYear;
	}
	
	public int getReferenceWeek() {
		doCheck();

		if (referenceWeek > 0)
			return referenceWeek;
		else
			return databaseSettingsReferenceWeek;
	}

	public long getSequenceNextVal(String seqName) throws ServerArchipelException {
		doCheck();

		return callInServerSession(mgr -> _lambda$getSequenceNextVal$13(seqName, mgr));
	}	
	
	@Override
	public void storeLicenses(long stl, long ftl) throws Exception {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		
		try{
			startNestedSession(serverSession);
			
			applicationAccessMgr.storeLicenses(stl,ftl);
		}
		finally {
			endNestedSession();
		}
	}
	
	public void addPeakUsersTotalsRow() throws ServerArchipelException {
		log.info("Adding PeakUsers started");

		runInServerSession(mgr -> mgr.addPeakUsersTotalsRow());
		
		log.info("Adding PeakUsers completed");
	}	
	
	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {

		runInServerSession(mgr -> _lambda$storeUsers$14(singleUsers, fullUsers, mgr));
	}
	
	public void registerApplicationServer(String hardwareKey) throws ServerArchipelException {
		ApplicationServer as = new ApplicationServer(0L);
		as.setServerName(hostName.toUpperCase());
		as.setServerPort(serverPort);
		
		try {
			registeredDBObject = callInServerSession(mgr -> _lambda$registerApplicationServer$15(as, hardwareKey, mgr));
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		}
	}
	
	@Override
	public void registerApplicationServerNew(String hardwareKey) throws ServerArchipelException {
		ApplicationServer as;
		try {
			startNestedSession(serverSession);

			as = callInServerSession(mgr -> _lambda$registerApplicationServerNew$16(mgr));

			if(as == null)
				as = new ApplicationServer();

			as.setServerName(hostName.toUpperCase());
			as.setServerPort(serverPort);

			ApplicationServer asForLambda = as;

			registeredDBObject = callInServerSession(mgr -> _lambda$registerApplicationServerNew$17(asForLambda, hardwareKey, mgr));

		} catch(Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		}
		finally {
			endNestedSession();
		}
	}
	
	public ApplicationServer getRegisteredApplicationServer() throws ServerArchipelException {
		ApplicationServer as;
		try {
			startNestedSession(serverSession);
			
			as =  callInServerSession(mgr -> _lambda$getRegisteredApplicationServer$18(mgr));
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
			
			as = null;
		}
		finally {
			endNestedSession();
		}
		
		return as;
	}
	
	public long getAppServerClusterID() {
		if(registeredDBObject != null && registeredDBObject instanceof AppServerClusterContent && ((AppServerClusterContent)registeredDBObject).getAppServerCluster() != null)
			return ((AppServerClusterContent)registeredDBObject).getAppServerCluster().getID();
		else
			return -1;
	}
	
	public boolean isAnyProcessInProgress() throws ServerArchipelException {

		return callInServerSession(mgr -> _lambda$isAnyProcessInProgress$19(mgr));
	}	
	
	public void setToFailedProcessesInProgress() throws ServerArchipelException {
		log.info("setToFailedProcessesInProgress started");

		runInServerSession(mgr -> _lambda$setToFailedProcessesInProgress$20(mgr));
		
		log.info("setToFailedProcessesInProgress completed");
	}
	
	public List<PlantProcess> getAllServerProcesses() throws ServerArchipelException {

		return callInServerSession(mgr -> _lambda$getAllServerProcesses$21(mgr));
	}
	
	public void refreshServerProcess(PlantProcess plantprocess, char op) throws ServerArchipelException {
		if(loadBalancer != null && !(loadBalancer instanceof IMasterAppServer))
		{
			loadBalancer.informMasterForRefresh(true, false);
			return;
		}
		
		synchronized(flagSynchronizedScheduledProcesses) {
			if(scheduledProcesses == null) 
				scheduledProcesses = new HashMap<>();
	
			if((op == 'U' || op == 'D') && !scheduledProcesses.isEmpty()) {
				ScheduledProcess v = scheduledProcesses.get(plantprocess.getID());
				ScheduledExecutorService oldExecutor = v != null ? v.getScheduledExecutorService() : null;
				if(oldExecutor != null) {
					ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000);
					scheduledProcesses.remove(Long.valueOf(plantprocess.getID()));
				}
				if(op == 'D')
					ExceptionHandlerServer.addToLogOnly("\t" + new Timestamp(System.currentTimeMillis()) + "\tProcess " + plantprocess.getProcess().getDescription() + " " + plantprocess.toString() + "  is deleted.", 5);
			}

			if((op == 'I' || op == 'U') && plantprocess.isActive()) {
				if(plantprocess.getAppServerCluster().getID() == getAppServerClusterID()) {
					createAndScheduleProcess(plantprocess);
				}
			}
		}
	}
	
	private void createAndScheduleProcess(PlantProcess plantprocess) throws ServerArchipelException
	{
		TaskScheduledProcess process = new TaskScheduledProcess(plantprocess, loadBalancer);
		
		ScheduledExecutorService scheduledProcessExecutorService = Executors.newScheduledThreadPool(1);
		if(scheduledProcesses == null)
			throw new RuntimeException("Internal error. createTimerScheduledProcess(scheduledProcesses==null,...).");
		
		ScheduledProcess v = scheduledProcesses.get(plantprocess.getID());
		ScheduledExecutorService oldExecutor = v != null ? v.getScheduledExecutorService() : null;
		if(oldExecutor != null) {
			ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000);
			scheduledProcesses.remove(Long.valueOf(plantprocess.getID()));
		}
		
		Timestamp firstRun = null;
		if(plantprocess.getScheduledDateTime().after(new Timestamp(System.currentTimeMillis()))) {
			firstRun = plantprocess.getScheduledDateTime();
			ExceptionHandlerServer.addToLogOnly("\t" + new Timestamp(System.currentTimeMillis()) + "\tProcess " + plantprocess.getProcess().getDescription() + " " + plantprocess.toString() + "  is scheduled on " + firstRun + ".", 5);
		}
		else {
			Timestamp firstRunLambda = firstRun;
			firstRun = callInServerSession(mgr -> _lambda$createAndScheduleProcess$22(plantprocess, firstRunLambda, mgr));
		}
		
		scheduledProcessExecutorService.scheduleAtFixedRate(
			process,
			firstRun.getTime() - System.currentTimeMillis(),
			plantprocess.getMillisecondsScheduledProcessFrequency(),
			TimeUnit.MILLISECONDS
		);

		scheduledProcesses.put(plantprocess.getID(), new ScheduledProcess(process, scheduledProcessExecutorService));
	}
	
	public void storeAllFromLicFile(LicInfo licInfo) throws ServerArchipelException {
		log.info("storeAllFromLicFile started");

		runInServerSession(mgr -> _lambda$storeAllFromLicFile$23(licInfo, mgr));
		
		log.info("storeAllFromLicFile completed");
	}
		
	public String getDatabaseCode() {
		return ServerMgr.getInstance().getDatabaseCode();
	}
	
	public void updateServerScheduledProcessesList()
	{
		final String ERROR_MESSAGE = "Failed to updateServerScheduledProcessesList.";
		try
		{
			Map<Long, PlantProcess> allServerClusterProcessesMap = getAllServerProcesses().stream()
					   .collect(Collectors.toMap(PersistentObject::getID, process -> process));
			
			if(allServerClusterProcessesMap == null) {
				stopScheduledProcesses();
				return;
			}

			//check and keep actual status of DST transition possibility
			computeDaylightSaving();
			
			synchronized(flagSynchronizedScheduledProcesses) {
				if(scheduledProcesses != null && !scheduledProcesses.isEmpty())
				{
					HashMap<Long, ScheduledProcess> copyOfScheduledProcesses = (HashMap<Long, ScheduledProcess>)scheduledProcesses.clone();				
					copyOfScheduledProcesses.forEach((k, v) ->
					{
						try
						{
							TaskScheduledProcess oldTimerScheduledProcess = v.getTaskScheduledProcess();
							PlantProcess oldPlantProcess = oldTimerScheduledProcess.getPlantProcess();
							ExceptionHandlerServer.addToLogOnly(" Old process param: status: " + oldPlantProcess.getStatus() + ", scheduled time:  " + oldPlantProcess.getScheduledDateTime());
							
							if(!allServerClusterProcessesMap.containsKey(oldPlantProcess.getID())) {
								refreshServerProcess(oldPlantProcess, 'D');
							}
							else
							{
								PlantProcess newPlantProcess = allServerClusterProcessesMap.get(oldPlantProcess.getID());
								if(newPlantProcess != null)
								{
									// status 1: process in progress
									if(oldPlantProcess.getStatus() == 1
									&& newPlantProcess.getStatus() == 1)
									{
										if(log.isDebugEnabled())
											log.debug(new Timestamp(System.currentTimeMillis()) + " Process in progress " + oldPlantProcess.smallInfo());
									}
									else
									{
										if(hasToRescheduleForDaylightSavingTime(newPlantProcess)) {
											ExceptionHandlerServer.addToLogOnly("\tReschedule Process " + newPlantProcess.getProcess().getDescription() 
																					+ "  due to DST / [ " + newPlantProcess.smallInfo() + " ].", 5);
										}
										if(isSystemClockDrifting()) {
											ExceptionHandlerServer.addToLogOnly("\tReschedule Process " + newPlantProcess.getProcess().getDescription() 
																					+ "  due to system clock synchronisation / [ " + newPlantProcess.smallInfo() + " ].", 5);
										}

										if(oldPlantProcess.getFrequency() == newPlantProcess.getFrequency()
										&&((oldPlantProcess.getStartTime() == null && newPlantProcess.getStartTime() == null
					                        && ABSDateUtils.compareTimestamps(oldPlantProcess.getScheduledDateTime(), newPlantProcess.getScheduledDateTime(), false) == 0)
											|| (oldPlantProcess.getStartTime() != null && newPlantProcess.getStartTime() != null
					                        && ABSDateUtils.compareTimestamps(oldPlantProcess.getScheduledDateTime(), newPlantProcess.getScheduledDateTime(), false) == 0
											&& ABSDateUtils.compareTimes(oldPlantProcess.getStartTime(), newPlantProcess.getStartTime()) == 0)))
										{
											if(hasToRescheduleForDaylightSavingTime(newPlantProcess)
											|| isSystemClockDrifting()) {
												refreshServerProcess(newPlantProcess, 'U');
											}
										}
										else {
											refreshServerProcess(newPlantProcess, 'U');
										}
										
										if(log.isDebugEnabled() && ABSDateUtils.compareTimestamps(oldPlantProcess.getScheduledDateTime(), newPlantProcess.getScheduledDateTime(), false) != 0) {
											log.debug(new Timestamp(System.currentTimeMillis()) + " Old process info - \tProcess " + oldPlantProcess.getProcess().getDescription() + " " + oldPlantProcess.toString());
											log.debug(new Timestamp(System.currentTimeMillis()) + " New process info - \tProcess " + newPlantProcess.getProcess().getDescription() + " " + newPlantProcess.toString());
										}
									}
								}
							}
						}
						catch (ServerArchipelException exc)
						{
							ExceptionHandlerServer.handleWithLogOnly(exc, ERROR_MESSAGE);
						}
					});
					
					copyOfScheduledProcesses.clear();
					copyOfScheduledProcesses = null;
					setSystemClockDrifting(false);
				}
				
				if(scheduledProcesses == null)
					scheduledProcesses = new HashMap<Long, ScheduledProcess>();
				
				allServerClusterProcessesMap.forEach((k, v) ->
				{
					try {
						if(!scheduledProcesses.containsKey(k))
							refreshServerProcess(v, 'I');
					}
					catch (ServerArchipelException exc)
					{
						ExceptionHandlerServer.handleWithLogOnly(exc, ERROR_MESSAGE);
					}
				});
			}
		}
		catch (ServerArchipelException exc)
		{
			ExceptionHandlerServer.handleWithLogOnly(exc, ERROR_MESSAGE);
		}
	}

	private void computeDaylightSaving()
	{
		try {
			if(isDaylightSavingTimePeriod == null)
				isDaylightSavingTimePeriod = Boolean.valueOf(TimeZone.getDefault().inDaylightTime(new Date()));
			
			daylightSavingTimeHourOffset = 0;
			boolean currDaylightSavingTime = TimeZone.getDefault().inDaylightTime(new Date());
			if(currDaylightSavingTime != isDaylightSavingTimePeriod)
			{
				if(isDaylightSavingTimePeriod == false && currDaylightSavingTime)
					daylightSavingTimeHourOffset = 1;
				
				if(isDaylightSavingTimePeriod == true && currDaylightSavingTime == false)
					daylightSavingTimeHourOffset = -1;

				isDaylightSavingTimePeriod = currDaylightSavingTime;
				ExceptionHandlerServer.addToLogOnly("\t!!!Detected DST transition to " + (daylightSavingTimeHourOffset > 0 ? "Summer" : "Normal") + " hour.", 5);
			}
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "FAILED for DST transition within updateServerScheduledProcessesList().");
		}
	}
	
	private boolean hasToRescheduleForDaylightSavingTime(PlantProcess rescheduledPlantProcess)
	{
		//only after a DST transition and for processes with frequency code 20 or higher
		return   daylightSavingTimeHourOffset != 0
			  && rescheduledPlantProcess.getFrequency() >= 20;
	}
	
	public Map<String, Map<String, String>> retrieveModuleLists() {
		return ServerMgr.getInstance().cacheModuleLists();
	}
	
	public boolean hasModule(ABSModules module) {
		try {
			BusinessUnit businessUnit = getCurrentSession().getCurrentBusinessUnit();
			if (businessUnit == null) {
				return false;
			}
			obvatia.bl.plant.Plant plant = businessUnit.getPlant();
			return hasModuleForPlant(plant.getCode(), module);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		return false;
	}
	
	public boolean hasModuleForPlant(String plantCode, ABSModules module) {
		try {
			switch(ServerMgr.getInstance().checkForModuleAvailability(plantCode, module)) {
				case 0:
					return true;
				case 1:
					ExceptionHandlerServer.addToLogOnly("Module " + module + " for plant " + plantCode + " is expired!");
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		return false;
	}
	
	public boolean hasOneOfModules(ABSModules... modules) {
		try {
			String plantCode = getCurrentSession().getCurrentBusinessUnit().getPlant().getCode();
			switch(ServerMgr.getInstance().checkOneOfTheModulesAvailability(plantCode, modules)) {
				case 0:
					return true;
				case 1:
					ExceptionHandlerServer.addToLogOnly("Modules " + Arrays.toString(modules) + " for plant " + plantCode + " is expired!");
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		return false;
	}

	public int isExpiredModule(String plantCode, ABSModules module) throws ServerArchipelException {
		int result = ServerMgr.getInstance().checkForModuleAvailability(plantCode, module);		
		if(result >= 0)
			return result;
		else
			return -1;
	}

	public String getModuleValue(ABSModules module) {
		try {
			BusinessUnit businessUnit = getCurrentSession().getCurrentBusinessUnit();
			if (businessUnit == null) {
				return "";
			}
			
			return ServerMgr.getInstance().getModuleValue(businessUnit.getPlant().getCode(), module);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		return "";
	}
	
	public String getModuleValueForPlant(String plantCode, ABSModules module) {
		try {
			return ServerMgr.getInstance().getModuleValue(plantCode, module);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		return "";
	}
	
	public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException
	{
		doCheck();

		return callInServerSession(mgr -> _lambda$getSoundConfiguration$27(id, mgr));
	}
	
	public void storeFixedInfoPredefinedReport() throws ServerArchipelException {
		log.info("storeFixedInfoPredefinedReport started");

		runInServerSession(mgr -> _lambda$storeFixedInfoPredefinedReport$28(mgr));
		
		log.info("storeFixedInfoPredefinedReport completed");
	}

	@Override
	public long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException
	{
		doCheck();

		return callInServerSession(mgr -> _lambda$getResultSqlCount$29(sqlCountStatement, mgr));
	}

	@Override
	public ArrayList<String> getDatabaseSettingsLocaleAndTimezone() {
		ArrayList<String> result = new ArrayList<>(2);
		result.add(databaseSettingsLocale);
		result.add(databaseSettingsTimeZone);
		return result;
	}
}
