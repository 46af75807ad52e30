package obvatia.bl.session;
import obvatia.bl.IServerMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DialogUseLogKey;
import obvatia.bl.applicationaccess.DialogUseLogValue;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.uhf.IUHFConcentratorMgr;
import obvatia.bl.uhf.IUhfMgr;
import obvatia.bl.webservices.mua.IMyUniformAssistantMgr;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionHelper;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.customer.IPDLanguage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.LoadBalancerMaster;
import obvatia.loadbalancer.LoadBalancerSlave;
import obvatia.loadbalancer.UpdateFailoverProcesses;
import obvatia.proxy.DTOResumableMethod;
import obvatia.proxy.DTOResumableMethodExecutor;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSystemUtils;
import obvatia.util.AbsThreadFactory;
import obvatia.util.Holder;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

	private static final Logger log = Logger.getLogger(AppServer.class);

	private int serverLogLevel;

	private static final String SPACE = " ";
	
	private transient ABSResourceBundle  res = ABSResourceBundle.getBundle("ServerMessages_Res");	

	private static AppServer appServer;

	private static final long MAX_SESSION_NUMBER = 10000L;

	private transient javax.naming.Context context;
	
	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());

	private transient static Session serverSession = null;

	private String hostName;

	private int serverPort;

	private int appConnTimeoutMin;

	private ApplicationServer registeredDBObject;

	private transient ScheduledExecutorService updateServerCacheExecutor;

	private transient ScheduledExecutorService cleanUpReportParamExecutor;

	private transient ScheduledExecutorService updateDbLoggingInfoExecutor;

	private transient ScheduledExecutorService updateServerShutDownTimeExecutor;
	
	private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;

	private transient Transaction transactionForDBLogging;

	private transient ILoadBalancerSlave loadBalancer;

	private long previousMasterApplicationServerId;
	
	private transient UpdateFailoverProcesses updateFailoverProcesses;
	
	private transient Thread updateFailoverProcessesThread;
	
	private Timestamp serverShutDownTime;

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

	private int referenceYear = -1;
	private int referenceWeek = -1;

	private transient ConcurrentMap<Long, String> sysUsersInfo;

	private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT;

	private transient ConcurrentMap<String, ConcurrentMap<String, Long>> statusesHT;

	private transient ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> staysHT;

	private transient Map<Long, ModificationGroup> modificationGroupsHT;

	private Map<Long, List<AutomaticFlag>> automaticFlags = new HashMap<>();

	private transient final Object flagSynchronizedSystemSettingsHT = new Object();

	private transient final Object flagSynchronizedAutomaticFlags = new Object();
	
	private transient final Object flagSynchronizedScheduledProcesses = new Object();

	private String databaseSettingsCode;
	private String databaseSettingsServerLanCode;
	private String databaseSettingsMenuLanCode;
	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;

	private String databaseSettingsABSHomePage = "www.vendor-homepage.example";

	private boolean databaseSettingsOverAllUniqueGarmentID;
	private String databaseSettingsLocale;
	private String databaseSettingsTimeZone;
	private String databaseSettingsEnvironmentName;
	private String databaseSettingsTablespaceName;
	private String databaseSettingsDataTblspaceName;
	private String databaseSettingsEnvironmentStage;

	private boolean scansLoggingEnabled;

	private Locale customerLocale;

	private transient IPDLanguage pdLanguage;

	private transient IPDSystemSetting pdSystemSetting;

	private transient Map<Long, Long> packingNoteLineProcessedBySession = new HashMap<>();

	private Map<Long, Integer> invalidLoginCounter;

	private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

	private Boolean isDaylightSavingTimePeriod;

	private int daylightSavingTimeHourOffset;

	private boolean isSystemClockDrifting;

	private List<Dialogs> dbCachedDialogs = Collections.emptyList();

	private transient Map<RemoteInvocation, DTOResumableMethod> invocationsHashMap = new ConcurrentHashMap<>();
	private transient List<DTOResumableMethodExecutor> resumableMethodsExecutors = new CopyOnWriteArrayList<>();

	private static final int RUNNING_EXECUTOR_SERVICE_THRESHOLD = 30;

	/** Per-thread stack of sessions; the first element is the active one. */
	private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
		@Override
		protected LinkedList<Holder<Session>> initialValue() {
			return new LinkedList<>();
		}
	};

	/** Per-thread stack of transactions; the first element is the active one. */
	private static final ThreadLocal<LinkedList<Holder<Transaction>>> TRANS_MGR = new ThreadLocal<LinkedList<Holder<Transaction>>>() {
		@Override
		protected LinkedList<Holder<Transaction>> initialValue() {
			return new LinkedList<>();
		}
	};

	private transient Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse = Collections.synchronizedMap(new HashMap<>());

	static {
		CURRENT_SESSION.set(new LinkedList<Holder<Session>>());
		TRANS_MGR.set(new LinkedList<Holder<Transaction>>());
	}

	public AppServer(String hostName, int serverport, int appConnTimeoutMin, boolean dataSourceCreated)
			throws RemoteException, ServerArchipelException {
		try {
			appServer = this;
			this.hostName = hostName;
			serverPort = serverport;
			this.appConnTimeoutMin = appConnTimeoutMin;
			if (!dataSourceCreated) {
				return;
			}
			DependencyInjector.injectDependencies(this);
			synchronized (AppServer.class) {
				serverSession = createServerSession();
			}
			allSessions.add(serverSession);
			try {
				loadDatabaseSettings();
				updateDBLoggingSettings();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			try {
				if (ServerMgr.isDatabaseLogging()) {
					transactionForDBLogging = Main.getBean(TransactionHelper.class).getTransMgrInstance()
							.getTransactionForDBLogging(serverSession.getSysUserProfile().getID(),
									this.getClass().getSimpleName(), "init");
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, "", " ", false, true);
		}
	}

	public static Session getCurrentSession() {
		return CURRENT_SESSION.get().getFirst().value;
	}

	public static long getCurrentSysUserID() {
		return CURRENT_SESSION.get().getFirst().value.getSysUserProfile().getID();
	}

	public static void startSession(Session session) {
		if (!CURRENT_SESSION.get().isEmpty()) {
			throw new IllegalStateException("Session already bound to current thread");
		}
		CURRENT_SESSION.get().push(new Holder<>(session));
	}

	public static void endSession() {
		if (CURRENT_SESSION.get().size() != 1) {
			throw new IllegalStateException("No unique session bound to current thread");
		}
		CURRENT_SESSION.get().pop();
	}

	public static void startNestedSession(Session session) {
		CURRENT_SESSION.get().push(new Holder<>(session));
	}

	public static void endNestedSession() {
		CURRENT_SESSION.get().pop();
	}

	public static void startNestedTransaction() {
		TRANS_MGR.get().push(new Holder<>());
	}

	public static void startNestedTransaction(Transaction trans) {
		TRANS_MGR.get().push(new Holder<>(trans));
	}

	public static void endNestedTransaction() {
		TRANS_MGR.get().pop();
	}

	public static Transaction getCurrentTransaction() {
		return TRANS_MGR.get().getFirst().value;
	}

	public static long getTransactionsNumber() {
		return TRANS_MGR.get().size();
	}

	public Session createDummySession(Plant plant) {
		try {
			Session dummy = new Session(-1L, serverSession.getSysUserProfile(), false, serverSession.getWorkstation(),
					serverSession.getIPAddress(), serverSession.getPortClient());
			dummy.setBusinessUnit(new BusinessUnit());
			dummy.setCurrentLanguage(serverSession.getCurrentLanguage());
			dummy.getCurrentBusinessUnit().setPlant(plant);
			return dummy;
		} catch (SessionLockedException e) {
			throw new RuntimeException(e);
		}
	}

	public Session createNewDummySessionFromSession(Session session) throws SessionLockedException {
		Session dummy = new Session(-1L, session.getSysUserProfile(), false, session.getWorkstation(),
				session.getIPAddress(), session.getPortClient());
		dummy.setBusinessUnit(session.getCurrentBusinessUnit());
		dummy.setCurrentLanguage(session.getCurrentLanguage());
		return dummy;
	}

	public static Session createTestSession() {
		return new Session();
	}

	public String getHostName() {
		return hostName.toUpperCase();
	}

	public int getPortNumber() {
		return serverPort;
	}

	public String getApplicationServerName() {
		return hostName;
	}

	public int getApplicationServerPort() {
		return serverPort;
	}

	public ApplicationServer getRegisteredDBObject() {
		return registeredDBObject;
	}

	public static AppServer getInstance() {
		if (appServer == null) {
			throw new NullPointerException("AppServer not created");
		}
		return appServer;
	}

	@Override
	public RemoteInvocationResult invoke(final RemoteInvocation remoteInvocation) throws Exception {

		Session session;
		if (remoteInvocation.getSessionUUID() != null) {
			session = getSessionByUUID(remoteInvocation.getSessionUUID());
		} else {
			session = AppServer.serverSession;
		}

		if (ABSSystemUtils.isResumableProcessingMethod(remoteInvocation)) {
			RemoteInvocationResult remoteInvocationResultFromHashMap = retrieveRemoteInvocationResultFromHashMap(remoteInvocation);
			if (remoteInvocationResultFromHashMap != null) {
				log.debug("Successfully retrieved method " + remoteInvocation.getLocalMethod()
				+ " from class " + remoteInvocation.getTargetInterface()
				+ " with session UUID : " + remoteInvocation.getSessionUUID() + " from the previous invocation hashmap!");
				return remoteInvocationResultFromHashMap;
			} else {
				log.debug("Method " + remoteInvocation.getLocalMethod()
				+ " from class " + remoteInvocation.getTargetInterface()
				+ " with session UUID : " + remoteInvocation.getSessionUUID()
				+ " could not be found in the previous invocation hashmap!");
			}
		}
		Object target;
		if (log.isDebugEnabled()) {
			log.debug(String.format("%s - invoking %s.%s [client sessionId: %s, matched sessionId: %s] with arguments: %s", 
					Thread.currentThread().getName(),
					remoteInvocation.getLocalMethod().getDeclaringClass().getSimpleName(),
					remoteInvocation.getLocalMethod().getName(),
					remoteInvocation.getSessionUUID(),
					session == null ? -123L : session.getObjectID(),
					getArguementsAsString(remoteInvocation.getArguments())));
		}
		if (remoteInvocation.getSessionUUID() != null) {
			target = getTarget(remoteInvocation.getTargetInterface(), session);
		} else {
			target = getTarget(remoteInvocation.getTargetInterface());
		}

		if (ABSSystemUtils.isResumableProcessingMethod(remoteInvocation)) {
			log.debug("Invoking the method " + remoteInvocation.getLocalMethod()
			+ " from class " + remoteInvocation.getTargetInterface()
			+ " for the first time, with session UUID: "
			+ remoteInvocation.getSessionUUID() + " and hashcode: "
			+ remoteInvocation.hashCode());
			AbsThreadFactory threadFactory = new AbsThreadFactory(remoteInvocation.getLocalMethod().getName() + "-" + remoteInvocation.getSessionUUID());
			ExecutorService executor = new ABSMonitoredSingleThreadExecutor(remoteInvocation, invocationsHashMap, threadFactory);
			resumableMethodsExecutors.add(new DTOResumableMethodExecutor(executor, remoteInvocation));
			final Session finalSession = session;
			final Object finalTarget = target;
			Future<RemoteInvocationResult> future = executor.submit(() -> {
				return tryToInvokeTargetMethodWithSession(remoteInvocation, finalSession, finalTarget);
			});

			String callbackObjectIdentifier = null;
			CallbackObject callbackObject = ABSSystemUtils.retrieveCallbackObjectFromRemoteInvocation(remoteInvocation);
			if (callbackObject != null) {
				callbackObjectIdentifier = callbackObject.getIdentifier();
			}

			invocationsHashMap.put(remoteInvocation, new DTOResumableMethod(callbackObjectIdentifier, future));
			executor.shutdown();
			return future.get();
		} else {
			return tryToInvokeTargetMethodWithSession(remoteInvocation, session, target);
		}
	}

	public String retrieveCallbackObjectIdentifierForResumableProcessingMethod(RemoteInvocation remoteInvocation) {
		if (!ABSSystemUtils.isResumableProcessingMethod(remoteInvocation)) {
			return null;
		}
		if (invocationsHashMap.containsKey(remoteInvocation)) {
			return invocationsHashMap.get(remoteInvocation).getCallbackObjectIdentifier();
		} else {
			return null;
		}
	}
	
	private static RemoteInvocationResult tryToInvokeTargetMethodWithSession(final RemoteInvocation remoteInvocation, final Session session, final Object target) throws Exception {
		try {
			AppServer.CURRENT_SESSION.set(new LinkedList<Holder<Session>>());
			AppServer.CURRENT_SESSION.get().push(new Holder<>(session));
			return tryInvokeTargetMethod(target, remoteInvocation.getLocalMethod(), remoteInvocation.getArguments());
		} finally {
			AppServer.CURRENT_SESSION.remove();
		}
	}

	public static String getArguementsAsString(List<Object> args) {
		if (args == null) {
			return "!NULL!";
		} else if (args.isEmpty()) {
			return "!EMPTY LIST!";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(args);
			return sb.toString();
		}
	}

	/**
	 * Perform the actual method invocation: Try to invoke the specified target
	 * method.
	 * 
	 * @param beanInstance
	 *            the target object
	 * @param localMethod
	 *            the method to invoke
	 * @param arguments
	 *            the arguments for the method invocation
	 * @return the invocation result, if any (or <code>null</code> if none)
	 * @throws Exception
	 *             in case of a method invocation error
	 */
	public static RemoteInvocationResult tryInvokeTargetMethod(Object beanInstance, Method localMethod, List<Object> arguments) throws Exception {
		try {
			Object returnValue = localMethod.invoke(beanInstance, arguments.toArray());
			return new RemoteInvocationResult(returnValue);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				if (log.isDebugEnabled()) {
					log.debug("Call ended with exception: " + cause);
				}
				return new RemoteInvocationResult(cause);
			}
			throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getTarget(Class<T> targetClass) {
		//main server mgrs, allows backend calls
		if (IAppServerMgr.class.equals(targetClass)) {
			return (T) this;
		} else if (IAppServer.class.equals(targetClass)) {
			return (T) this;
		} else if (IServerMgr.class.equals(targetClass)) {
			return (T) ServerMgr.getInstance();
		} else if (IUhfMgr.class.equals(targetClass)
				|| IUHFConcentratorMgr.class.equals(targetClass)
				|| IMyUniformAssistantMgr.class.equals(targetClass)) {
			return Main.getBean(targetClass);
		} else {
			throw new UserDisconnectedException("Could not locate target instance! Your Mgr/class should not be available to external calls. " + targetClass);
		}
	}

	public <T> T getTarget(Class<T> targetClass, Session session) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Get target4session; " + targetClass);
			}
			session.checkLogin();
			return Main.getBean(targetClass);
		} catch (NoSuchBeanDefinitionException e) {
			throw e;
		}
	}

	public void setContext(javax.naming.Context context) throws NamingException {
		if (context != null) {
			this.context = context;
			context.rebind("RemoteBridge", this);
		} else if (this.context != null) {
			this.context.unbind("RemoteBridge");
			this.context = null;
		}
	}

	private Session getSessionByUUID(String uuid) {
		if (uuid == null)
			return null;
		Session s;
		for (Iterator<Session> i = allSessions.iterator(); i.hasNext();) {
			s = i.next();
			if (uuid.equals(s.getSessionUUID()))
				return s;
		}
		throw new UserDisconnectedException("No Session found for UUID: " + uuid);
	}

	/**
	 * Stops the load balancer, killing its running processes, and detaches it
	 * from the failover process updater.
	 */
	private void stopLoadBalancer() {
		if (log.isDebugEnabled())
			log.debug("Stop loadbalancer");
		if (loadBalancer != null) {
			loadBalancer.killAllRunningProcesses();
			loadBalancer.stopService();
			loadBalancer = null;
		}
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.setLoadBalancer(null);
		}
		previousMasterApplicationServerId = -1;
	}

	/**
	 * Restarts the load balancer as slave when it is missing or belongs to
	 * another cluster; stops it when the server is not part of a cluster.
	 */
	private void refreshLoadBalancerService() {
		long clusterId = getAppServerClusterID();
		if (clusterId > 0) {
			if (loadBalancer != null) {
				if (loadBalancer.getAppServerClusterId() != clusterId) {
					this.stopLoadBalancer();
					reStartLoadBalancerService(true);
				}
			} else {
				reStartLoadBalancerService(true);
			}
		} else {
			this.stopLoadBalancer();
		}
	}

	/**
	 * Restarts the load balancer, as master if requested and possible,
	 * otherwise as slave.
	 */
	public void reStartLoadBalancerService(boolean asSlave) {
		log.info("reStartLoadBalancerService started");
		getServerShutDownTime();
		if (this.serverShutDownTime != null) {
			return;
		}
		refreshAppicationServerInfo();
		long clusterId = getAppServerClusterID();

		if (loadBalancer != null) {
			loadBalancer.stopService();
			loadBalancer = null;
		} else if (clusterId > 0) {
			startUpdateFailoverProcesses();
		}

		if (clusterId > 0) {
			if (!asSlave && tryToBecomeMaster(clusterId)) {
				loadBalancer = Main.getBean(LoadBalancerMaster.class);
				if (log.isDebugEnabled()) {
					log.debug("\n\t Application server ID " + loadBalancer.getActualApplicationServerId() + "  restart as master");
				}
				loadBalancer.initialize(clusterId);
				loadBalancer.startService();
				previousMasterApplicationServerId = -1;
			} else {
				loadBalancer = Main.getBean(LoadBalancerSlave.class);
				if (log.isDebugEnabled()) {
					log.debug("\n\t Application server ID " + loadBalancer.getActualApplicationServerId() + "  restart as slave");
				}
				loadBalancer.initialize(clusterId);
				loadBalancer.startService();
				IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
				previousMasterApplicationServerId = applicationServer == null ? -1 : applicationServer.getID();
			}
		} else {
			stopLoadBalancer();
		}
		
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.setLoadBalancer(loadBalancer);
		}
		log.info("reStartLoadBalancerService completed");
	}

	private void startUpdateFailoverProcesses() {
		updateFailoverProcesses = Main.getBean(UpdateFailoverProcesses.class);
		updateFailoverProcessesThread = new AbsThreadFactory("LoadBalancer-UpdateFailoverProcesses").newThread(updateFailoverProcesses);
		updateFailoverProcessesThread.start();
	}

	private static class ScheduledProcess {
		private TaskScheduledProcess process;
		private ScheduledExecutorService executor;

		public ScheduledProcess(TaskScheduledProcess process, ScheduledExecutorService executor) {
			this.process = process;
			this.executor = executor;
		}

		public ScheduledExecutorService getScheduledExecutorService() {
			return executor;
		}

		public TaskScheduledProcess getTaskScheduledProcess() {
			return process;
		}
	}
}
