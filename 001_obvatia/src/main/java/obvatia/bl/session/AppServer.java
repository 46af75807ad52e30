/*
 * Serves as the server's remote entry point and session registry. invoke finds the caller's
 * session, picks an allowed or login-checked manager bean and calls the requested method by
 * reflection; a resumable call runs on its own executor, and a repeated call waits for the first
 * run's result. Most database work here pushes the server session on a per-thread stack, calls
 * ApplicationAccessMgr and pops the session in a finally block. Caches of settings, statuses,
 * stays, modification groups and automatic flags are filled at startup. Five-minute timers refresh
 * them and also manage the cluster load balancer and the scheduled plant processes.
 */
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
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.IPlantProcess;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.Flag;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.FirebaseInfoDTO;
import java.util.stream.Collectors;
import obvatia.api.ManifestApiDummy;
import obvatia.bl.HelperMgr;
import obvatia.bl.Version;
import obvatia.bl.VersionEnum;
import obvatia.common.ManifestCommonDummy;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.license.LicInfo;
import obvatia.util.ABSDateUtils;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.bl.PlantInfo;
import obvatia.bl.applicationaccess.SystemSettingDebugProcessing;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.bl.tls.SecurityCertificate;
import obvatia.diagnostics.ApplicationServerDiagnosticsConfiguration;
import obvatia.diagnostics.ServerDiagnostics;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.WebServicesException;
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
import java.util.Optional;
import java.util.Set;
import obvatia.dto.AngularSessionInfoDTO;
import java.util.concurrent.ExecutionException;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

	private static final Logger log = Logger.getLogger(AppServer.class);

	/**
	 * Set through setServerLogLevel; only the value 1 is checked here, and it makes logout and the
	 * web and REST logins print time and memory figures.
	 */
	private int serverLogLevel;

	private static final String SPACE = " ";
	
	/**
	 * Message bundle for the default locale; methods that take a Locale load their own bundle for
	 * that locale instead.
	 */
	private transient ABSResourceBundle  res = ABSResourceBundle.getBundle("ServerMessages_Res");

	/**
	 * Singleton, set first in the constructor even when no data source exists and cleared at the
	 * end of shutDown; getInstance throws while it is null.
	 */
	private static AppServer			appServer					= null;

	private static final long MAX_SESSION_NUMBER = 10000L;

	/**
	 * Naming context this object is bound in. doCheck treats null as a stopped server, so it is
	 * null both before setContext and after shutDown.
	 */
	private transient javax.naming.Context context;
	
	/**
	 * Every live session, the server session included. Other code mostly iterates ArrayList copies
	 * or holds synchronized(allSessions), since iterating the wrapper directly needs that lock.
	 */
	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());

	/**
	 * The server's own session, object ID 10001, built by createServerSession; it is pushed as a
	 * nested session around all database work done on the server's behalf.
	 */
	private transient static Session serverSession = null;

	private String hostName;

	private int serverPort;

	/**
	 * Idle timeout in minutes used by cleanUpSessions; zero turns the cleanup off.
	 */
	private int appConnTimeoutMin;

	/**
	 * Database row registered for this server. Its cluster link decides getAppServerClusterID, and
	 * its ID keys the timestamp update and the shutdown time query.
	 */
	private ApplicationServer registeredDBObject;

	/**
	 * The four single-thread schedulers of the periodic tasks, created in the start methods called
	 * by startTimers and shut down in stopTimers.
	 */
	private transient ScheduledExecutorService updateServerCacheExecutor;

	private transient ScheduledExecutorService cleanUpReportParamExecutor;

	private transient ScheduledExecutorService updateDbLoggingInfoExecutor;

	private transient ScheduledExecutorService updateServerShutDownTimeExecutor;
	
	/**
	 * Executor and task for each scheduled plant process, keyed by plant process ID. It is null
	 * when nothing is scheduled and is read or changed under flagSynchronizedScheduledProcesses.
	 */
	private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;
	/**
	 * Transaction obtained in the constructor when database logging is on, and released in
	 * shutDown.
	 */
	private transient Transaction					transactionForDBLogging		= null;

	/**
	 * Master or slave load balancer of this server's cluster. It is null outside a cluster, after
	 * stopLoadBalancer, and after the shutdown task has found a shutdown time.
	 */
	private transient ILoadBalancerSlave loadBalancer;

	/**
	 * ID of the master seen when this server last started as slave; -1 when this server became
	 * master, when no master was found, or when the balancer was stopped.
	 */
	private long previousMasterApplicationServerId;
	
	/**
	 * Failover updater, started when the server first joins a cluster; every restart hands it the
	 * current load balancer.
	 */
	private transient UpdateFailoverProcesses updateFailoverProcesses;
	
	private transient Thread updateFailoverProcessesThread;
	
	/**
	 * Planned shutdown time read from the database. While it is non-null,
	 * reStartLoadBalancerService returns at once and the shutdown task stops the balancer.
	 */
	private Timestamp serverShutDownTime;

	/**
	 * Versions of the database schema, the three server jars and their optional patch jars, the
	 * resources jar, the SNMP agent (base and patch) and the database engine; checkVersion
	 * compares them pairwise.
	 */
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

	/**
	 * Overrides for reference year and week; a positive value here wins over the one loaded from
	 * the database settings.
	 */
	private int referenceYear = -1;
	private int referenceWeek = -1;

	/**
	 * Maps system user ID to name. It is rebuilt in refreshServerCacheFromDatabase and patched by
	 * updateSysUsersInfo.
	 */
	private transient ConcurrentMap<Long, String> sysUsersInfo;

	/**
	 * System settings per plant, then per setting name. It is null until the first build and after
	 * resetAppServerLists; single-setting writes hold flagSynchronizedSystemSettingsHT.
	 */
	private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT;

	/**
	 * Status IDs per status type and status code; getStatusID rebuilds it on a cache miss.
	 */
	private transient ConcurrentMap<String, ConcurrentMap<String, Long>> statusesHT;

	/**
	 * Stay IDs per stay type and stay number; an empty map stands for a failed load.
	 */
	private transient ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> staysHT;

	private transient Map<Long, ModificationGroup> modificationGroupsHT;

	/**
	 * Automatic flags grouped by plant ID, where plant ID -1 holds the plant-independent flags;
	 * guarded by flagSynchronizedAutomaticFlags.
	 */
	private Map<Long, List<AutomaticFlag>> automaticFlags = new HashMap<>();

	/**
	 * Lock objects for the structures named after them. refreshServerProcess runs while
	 * flagSynchronizedScheduledProcesses is held and takes it again, which Java monitors allow
	 * because they are reentrant.
	 */
	private transient final Object flagSynchronizedSystemSettingsHT = new Object();

	private transient final Object flagSynchronizedAutomaticFlags = new Object();
	
	private transient final Object flagSynchronizedScheduledProcesses = new Object();

	/**
	 * Copies of the database settings row, filled by loadDatabaseSettings; they keep their earlier
	 * values when loading fails.
	 */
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

	/**
	 * Extra scan logging switch. It is loaded from the database settings and can be changed at run
	 * time through enableScansExtralogging.
	 */
	private boolean scansLoggingEnabled;

	/**
	 * Customer locale from the database settings; getCustomerLocale falls back to the JVM default
	 * and stores that default here.
	 */
	private Locale customerLocale;

	private transient IPDLanguage pdLanguage;

	private transient IPDSystemSetting pdSystemSetting;

	/**
	 * Packing note line each session is processing, keyed by session object ID. Each session has
	 * one line, and a later registration replaces the earlier one; only synchronized methods touch
	 * it.
	 */
	private transient Map<Long, Long> packingNoteLineProcessedBySession = new HashMap<>();

	/**
	 * Failed login count per system user ID, created on the first increment; the read-write lock
	 * below guards it.
	 */
	private Map<Long, Integer> invalidLoginCounter;

	private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

	/**
	 * Whether the default time zone was in daylight saving time at the last check; null until
	 * computeDaylightSaving first runs.
	 */
	private Boolean isDaylightSavingTimePeriod;

	/**
	 * +1 after a change into daylight saving time, -1 after a change out of it, 0 otherwise;
	 * recomputed on every schedule refresh.
	 */
	private int daylightSavingTimeHourOffset;

	/**
	 * When set, the next schedule refresh reschedules even unchanged processes and then clears the
	 * flag.
	 */
	private boolean isSystemClockDrifting;

	/**
	 * Loaded lazily by getDbCachedDialogs; as long as the list is empty, every call queries the
	 * database again.
	 */
	private List<Dialogs> dbCachedDialogs = Collections.emptyList();

	/**
	 * Futures of resumable calls keyed by invocation. A repeated call with an equal
	 * RemoteInvocation waits on the first run's future instead of running the method again.
	 */
	private transient Map<RemoteInvocation, DTOResumableMethod> invocationsHashMap = new ConcurrentHashMap<>();
	/**
	 * Executors started for resumable calls; checkResumableMethodExecutorsState prunes the
	 * terminated ones.
	 */
	private transient List<DTOResumableMethodExecutor> resumableMethodsExecutors = new CopyOnWriteArrayList<>();

	private static final int RUNNING_EXECUTOR_SERVICE_THRESHOLD = 30;

    /**
     * Per-thread stack of bound sessions. push adds at the front, so getFirst is the innermost
     * nested session and getLast the one bound first.
     */
    private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {

        @Override
        protected LinkedList<Holder<Session>> initialValue() {
            // Each thread gets a fresh empty stack, so startSession works on any new thread
            // without setup.
            return new LinkedList<Holder<Session>>();
        }

    };

	/** Per-thread stack of transactions; the first element is the active one. */
	private static final ThreadLocal<LinkedList<Holder<Transaction>>> TRANS_MGR = new ThreadLocal<LinkedList<Holder<Transaction>>>() {
		@Override
		protected LinkedList<Holder<Transaction>> initialValue() {
			return new LinkedList<>();
		}
	};

	/**
	 * Dialog use log entries per key. The synchronized wrapper locks single map operations;
	 * iteration needs the wrapper's lock.
	 */
	private transient Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse = Collections.synchronizedMap(new HashMap<>());

	static {
		// These calls set the stacks only for the thread that loads the class; every other thread
		// gets its own from initialValue.
		CURRENT_SESSION.set(new LinkedList<Holder<Session>>());
		TRANS_MGR.set(new LinkedList<Holder<Transaction>>());
	}

	public AppServer(String hostName, int serverport, int appConnTimeoutMin, boolean dataSourceCreated)
			throws RemoteException, ServerArchipelException {
		// The singleton is published before anything else, so getInstance works even after the
		// early return below.
		try {
			appServer = this;
			this.hostName = hostName;
			serverPort = serverport;
			this.appConnTimeoutMin = appConnTimeoutMin;
			// Without a data source nothing else is set up: no server session, settings or logging
			// transaction.
			if (!dataSourceCreated) {
				return;
			}
			DependencyInjector.injectDependencies(this);
			synchronized (AppServer.class) {
				// createServerSession also binds the new session to this thread when no session is
				// bound here yet.
				serverSession = createServerSession();
			}
			allSessions.add(serverSession);
			// Failures in these steps are only logged, so construction goes on with the settings
			// fields left at their initial values.
			try {
				loadDatabaseSettings();
				// The language is set again here, now using the server language code that
				// loadDatabaseSettings has just read.
				serverSession.setCurrentLanguage(callInServerSession(mgr -> mgr.getLanguageFromHiddenTable(databaseSettingsServerLanCode)));
				updateDBLoggingSettings();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			try {
				// The logging transaction is tied to the server session's user and to this class
				// name; a failure to get it is only logged.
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

	/**
	 * Returns the innermost session on this thread's stack; throws NoSuchElementException when
	 * none is bound, as LinkedList.getFirst does.
	 */
	public static Session getCurrentSession() {
		return CURRENT_SESSION.get().getFirst().value;
	}

	/** The session of the client whose call runs on this thread, under any session nested for the call. */
	public static Session getCallingSession() {
		return CURRENT_SESSION.get().getLast().value;
	}

	/**
	 * Same lookup as getCurrentSession, so inside a nested server session this returns the server
	 * user's ID.
	 */
	public static long getCurrentSysUserID() {
		return CURRENT_SESSION.get().getFirst().value.getSysUserProfile().getID();
	}

	/**
	 * Binds the outermost session and refuses when anything is already bound, so two top-level
	 * sessions never share one thread's stack.
	 */
	public static void startSession(Session session) {
		if (!CURRENT_SESSION.get().isEmpty()) {
			throw new IllegalStateException("Session already bound to current thread");
		}
		CURRENT_SESSION.get().push(new Holder<>(session));
	}

	/**
	 * Requires exactly one bound session, so it fails when a nested session was left on the stack.
	 */
	public static void endSession() {
		if (CURRENT_SESSION.get().size() != 1) {
			throw new IllegalStateException("No unique session bound to current thread");
		}
		CURRENT_SESSION.get().pop();
	}

	/**
	 * A nested session can be pushed onto any stack, including an empty one. Each push needs a
	 * matching endNestedSession, which callers place in a finally block.
	 */
	public static void startNestedSession(Session session) {
		CURRENT_SESSION.get().push(new Holder<>(session));
	}

	public static void endNestedSession() {
		CURRENT_SESSION.get().pop();
	}

	/**
	 * Pushes an empty holder as the new innermost transaction slot; pair it with
	 * endNestedTransaction.
	 */
	public static void startNestedTransaction() {
		TRANS_MGR.get().push(new Holder<>());
	}

	public static void startNestedTransaction(Transaction trans) {
		TRANS_MGR.get().push(new Holder<>(trans));
	}

	public static void endNestedTransaction() {
		TRANS_MGR.get().pop();
	}

	/**
	 * Returns the innermost transaction holder's value; throws NoSuchElementException when no
	 * holder was pushed on this thread.
	 */
	public static Transaction getCurrentTransaction() {
		return TRANS_MGR.get().getFirst().value;
	}

	public static long getTransactionsNumber() {
		return TRANS_MGR.get().size();
	}

	/**
	 * Builds a session with ID -1 that is not added to allSessions. It copies the server session's
	 * user, workstation, address and language, but gets a new business unit set to the given
	 * plant.
	 */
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

	/**
	 * Like createDummySession, but copies everything from the given session, its business unit
	 * included.
	 */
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

	/**
	 * Upper-cased, as when registering the server row; getApplicationServerName returns the name
	 * unchanged.
	 */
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

	public static boolean isCreated() {
		return appServer != null;
	}

	/**
	 * Throws NullPointerException before construction and after shutDown.
	 */
	public static AppServer getInstance() {
		if (appServer == null) {
			throw new NullPointerException("AppServer not created");
		}
		return appServer;
	}

	/**
	 * Dispatches one remote call. Without a session UUID the call runs under the server session
	 * and may only reach the managers allowed by getTarget(Class). With a UUID the session must
	 * exist and pass checkLogin, and any bean may be called. Resumable methods first look for an
	 * earlier run of an equal invocation and block on its result; otherwise they run on their own
	 * executor while this thread waits.
	 */
	@Override
	public RemoteInvocationResult invoke(final RemoteInvocation remoteInvocation) throws Exception {

		Session session;
		if (remoteInvocation.getSessionUUID() != null) {
			// An unknown UUID throws UserDisconnectedException here, before any target is
			// resolved.
			session = getSessionByUUID(remoteInvocation.getSessionUUID());
		} else {
			session = AppServer.serverSession;
		}

		// A retried resumable call gets the first run's result instead of running the method
		// twice.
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
			// The matched ID is logged as -123 only when the session is null, since a UUID without
			// a match has already thrown.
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
			// The thread name carries the method name and the session UUID, so the run can be
			// identified in thread dumps.
			AbsThreadFactory threadFactory = new AbsThreadFactory(remoteInvocation.getLocalMethod().getName() + "-" + remoteInvocation.getSessionUUID());
			// Each resumable call gets a single-thread executor of its own, which is tracked in
			// resumableMethodsExecutors for monitoring.
			ExecutorService executor = new ABSMonitoredSingleThreadExecutor(remoteInvocation, invocationsHashMap, threadFactory);
			resumableMethodsExecutors.add(new DTOResumableMethodExecutor(executor, remoteInvocation));
			final Session finalSession = session;
			final Object finalTarget = target;
			// The task binds the session on the executor thread itself, because the session stack
			// is per thread.
			Future<RemoteInvocationResult> future = executor.submit(() -> {
				return tryToInvokeTargetMethodWithSession(remoteInvocation, finalSession, finalTarget);
			});

			String callbackObjectIdentifier = null;
			CallbackObject callbackObject = ABSSystemUtils.retrieveCallbackObjectFromRemoteInvocation(remoteInvocation);
			if (callbackObject != null) {
				callbackObjectIdentifier = callbackObject.getIdentifier();
			}

			// The future is stored with the callback identifier, so retries can find the run and
			// retrieveCallbackObjectIdentifierForResumableProcessingMethod can report it.
			invocationsHashMap.put(remoteInvocation, new DTOResumableMethod(callbackObjectIdentifier, future));
			// shutdown lets the submitted task finish but accepts no new tasks, so the thread ends
			// with the call.
			executor.shutdown();
			// Blocks until the run finishes; an exception thrown by the task arrives wrapped in an
			// ExecutionException.
			return future.get();
		} else {
			return tryToInvokeTargetMethodWithSession(remoteInvocation, session, target);
		}
	}

	/**
	 * Returns null for methods that are not resumable and for invocations with no recorded run.
	 */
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
	
	/**
	 * Replaces this thread's session stack with one holding only the given session and removes it
	 * afterwards, so nothing bound earlier on the thread leaks into the call or outlives it.
	 */
	private static RemoteInvocationResult tryToInvokeTargetMethodWithSession(final RemoteInvocation remoteInvocation, final Session session, final Object target) throws Exception {
		try {
			AppServer.CURRENT_SESSION.set(new LinkedList<Holder<Session>>());
			AppServer.CURRENT_SESSION.get().push(new Holder<>(session));
			return tryInvokeTargetMethod(target, remoteInvocation.getLocalMethod(), remoteInvocation.getArguments());
		} finally {
			// remove drops the stack; the next access on this thread starts again from
			// initialValue.
			AppServer.CURRENT_SESSION.remove();
		}
	}

	/**
	 * Null and empty argument lists get marker texts so the debug log tells them apart; any other
	 * list prints through List.toString.
	 */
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
		// arguments must not be null, because toArray is called on it.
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

	/**
	 * Fixed list for calls without a session: this object for its two interfaces, the ServerMgr
	 * singleton, and three beans. Any other type is rejected with UserDisconnectedException.
	 */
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

	/**
	 * Calls with a session may reach any bean, but only after the session passes checkLogin; a
	 * missing bean surfaces as NoSuchBeanDefinitionException.
	 */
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

	/**
	 * A non-null context binds this object as RemoteBridge, replacing any earlier binding. Null
	 * unbinds it and makes doCheck treat the server as stopped; a second null does nothing.
	 */
	public void setContext(javax.naming.Context context) throws NamingException {
		if (context != null) {
			this.context = context;
			context.rebind("RemoteBridge", this);
		} else if (this.context != null) {
			this.context.unbind("RemoteBridge");
			this.context = null;
		}
	}

	/**
	 * Linear search under the list's lock. A null UUID gives null, and an unknown UUID throws
	 * UserDisconnectedException.
	 */
	private Session getSessionByUUID(String uuid) {
		if (uuid == null)
			return null;
		Session s;
		synchronized (allSessions) {
			for (Iterator<Session> i = allSessions.iterator(); i.hasNext();) {
				s = i.next();
				if (uuid.equals(s.getSessionUUID()))
					return s;
			}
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
			// Running processes are killed before the service stops, so none keep running without
			// a balancer.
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
				// A balancer of another cluster is replaced by a new slave; a balancer of the
				// right cluster keeps running, whatever its role.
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
		// This call also stores the value in serverShutDownTime. When a shutdown is planned, no
		// balancer is started.
		getServerShutDownTime();
		if (this.serverShutDownTime != null) {
			return;
		}
		// The registration row is read again first, because the cluster ID below comes from it.
		refreshAppicationServerInfo();
		long clusterId = getAppServerClusterID();

		// An existing balancer is stopped without killing its processes. The failover updater
		// starts only when no balancer existed before, which is the first time the server joins a
		// cluster.
		if (loadBalancer != null) {
			loadBalancer.stopService();
			loadBalancer = null;
		} else if (clusterId > 0) {
			startUpdateFailoverProcesses();
		}

		if (clusterId > 0) {
			// Master is tried only when asSlave is false. A database failure in tryToBecomeMaster
			// gives false, and then the server starts as slave.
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
				// Remembers which server was master at this start, or -1 if none was found.
				previousMasterApplicationServerId = applicationServer == null ? -1 : applicationServer.getID();
			}
		} else {
			stopLoadBalancer();
		}
		
		// The updater always gets the new balancer, which is null outside a cluster.
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.setLoadBalancer(loadBalancer);
		}
		log.info("reStartLoadBalancerService completed");
	}

	/**
	 * The updater runs on its own thread; stopUpdateFailoverProcesses signals it to stop and joins
	 * that thread.
	 */
	private void startUpdateFailoverProcesses() {
		updateFailoverProcesses = Main.getBean(UpdateFailoverProcesses.class);
		updateFailoverProcessesThread = new AbsThreadFactory("LoadBalancer-UpdateFailoverProcesses").newThread(updateFailoverProcesses);
		updateFailoverProcessesThread.start();
	}


    /**
     * Pairs a plant process task with the executor that runs it, so both can be found by plant
     * process ID.
     */
    private static class ScheduledProcess {
        private TaskScheduledProcess process;
        private ScheduledExecutorService executor;

        public ScheduledProcess(TaskScheduledProcess process, ScheduledExecutorService executor) {
            this.process = process;
            this.executor = executor;
        }

        public ScheduledExecutorService getScheduledExecutorService() {
            return this.executor;
        }

        public TaskScheduledProcess getTaskScheduledProcess() {
            return this.process;
        }

    }



    /**
     * Five-minute maintenance run: heartbeat timestamp, UI update, cache and schedule refresh,
     * then license check, all under the server session bound as top-level session.
     */
    private class TaskUpdateServerCache implements Runnable {

        @Override
        public void run() {
            try {
                log.info("TaskUpdateServerCache started");
                // startSession needs an empty stack on the pool thread; the finally below pops the
                // session so the next run starts empty again.
                startSession(serverSession);

                // A failed timestamp update is only logged, and the rest of the run goes on.
                try {
                    updateServerTimestamp();
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Exception in Server Maintenance Task "
                            + "That Update Server Timestamp ");
                }
                ServerMgr.getInstance().updateUI();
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

    /**
     * Daily cleanup of report parameters, run under a nested server session.
     */
    private class TaskCleanUpReportParam implements Runnable {

        @Override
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

    /**
     * Reads the planned shutdown time every five minutes. Once one is set, the balancer is
     * stopped, and reStartLoadBalancerService then refuses to start it again.
     */
    private class TaskUpdateServerShutDownTime implements Runnable {

        @Override
        public void run() {
            try {
                log.info("TaskUpdateServerShutDownTime started");
                serverShutDownTime = callInServerSession(mgr -> mgr.getServerShutDownTime(registeredDBObject.getID()));

                if (serverShutDownTime != null && loadBalancer != null) {
                    loadBalancer.stopService();
                    loadBalancer = null;
                }
                log.info("TaskUpdateServerShutDownTime completed");
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");

            }
        }
    }

    /**
     * Reloads the database logging settings every five minutes under the server session.
     */
    private class TaskUpdateDatabaseLoggingInfo implements Runnable {

        @Override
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
	 * Tells the updater to stop and waits for its thread; an interrupt during the wait is set
	 * again on this thread.
	 */
	private void stopUpdateFailoverProcesses() {
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.stopUpdate();
			try {
				updateFailoverProcessesThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				updateFailoverProcessesThread	= null;
			}
		}
	}
	
	/**
	 * Needs the failover updater, which exists only after the server has joined a cluster.
	 */
	public void addProcessForUpdateFailover(IPlantProcess pp) {		
		updateFailoverProcesses.addService(pp);
	}
	
	public void removeProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.removeService(pp);
	}

	/**
	 * Startup order: processes left in progress are marked failed, caches are loaded, the balancer
	 * starts as slave, fixed report data is stored, timers start, and plant time zone differences
	 * are set.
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
	
	/**
	 * Loads the dialog list on first use and keeps it; an empty result is loaded again on the next
	 * call.
	 */
	public List<Dialogs> getDbCachedDialogs() throws ServerArchipelException {
		if(dbCachedDialogs == null || dbCachedDialogs.isEmpty()) {
			dbCachedDialogs = callInServerSession(mgr -> mgr.getAllDialogsMinimalInfo());
		}
		return dbCachedDialogs;
	}

     /**
      * Shutdown order: unbind from naming, reset the cumulative user count, disconnect every
      * client session, clear the list, stop timers, balancer and failover updater, drop caches,
      * release the logging transaction, and clear the singleton.
      */
     public synchronized void shutDown() throws NamingException, ServerArchipelException {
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
				shouldRemain = 1;
				sessionNoFromList = allSessions.size() - 1;
			}
		}

		// The server session itself is dropped from the list here.
		allSessions.clear();

        stopTimers();
        
        // Shutdown the LoadBalancerService
        stopLoadBalancer();
        
        stopUpdateFailoverProcesses();
        
        // Runs after the timers are stopped; afterwards every cache getter takes its null path.
        resetAppServerLists();
        try {
        	if (transactionForDBLogging != null) {
        		Main.getBean(TransactionHelper.class).getTransMgrInstance().releaseTransaction(transactionForDBLogging);
        	}
        } catch (Exception ex) {
        	ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        // After this, isCreated returns false and getInstance throws.
        appServer = null;
    }
    
    /**
     * Run by the cache timer. Idle sessions go first, then caches are reloaded. The registration
     * row is read again before the balancer check, because the cluster ID comes from it. Only then
     * are the plant process schedules compared.
     */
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
    	// Does nothing until this server has a registered row with a positive ID; doCheck below
    	// fails once the server is stopped.
    	if(registeredDBObject == null || registeredDBObject.getID() <= 0) return;
		doCheck();
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			applicationAccessMgr.updateServerTimestamp2(registeredDBObject.getID());
		} finally {
			endNestedSession();
		}
    }

	/**
	 * Plant processes are scheduled only when the balancer is a master; the four timers always
	 * start.
	 */
	public void startTimers() throws ServerArchipelException {
		log.info("startTimers started");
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
		updateDbLoggingInfoExecutor = Executors.newSingleThreadScheduledExecutor(updateDbLoggingInfoThreadFactory);
		final Runnable	updateDbLoggingInfoRunnable = new TaskUpdateDatabaseLoggingInfo();
		// First run after 5 minutes, then every 5 minutes.
		updateDbLoggingInfoExecutor.scheduleAtFixedRate(updateDbLoggingInfoRunnable, 5L, 5L, TimeUnit.MINUTES);
	}

	private void startCleanUpReportParamTimer() {
		// Delay in minutes until 01:00 tomorrow: 150 at 22:30, and 1470 at 00:30, so a start just
		// after midnight skips that night's 01:00. Later runs follow every 1440 minutes.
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
		// First run after 5 minutes, then every 5 minutes, like the cache and logging timers.
		updateServerShutDownTimeExecutor.scheduleAtFixedRate(updateServerShutDownTimeRunnable, 5L, 5L, TimeUnit.MINUTES);
	}

	private void startUpdateServerCacheTimer() {
		final AbsThreadFactory updateServerCacheThreadFactory = new AbsThreadFactory("TaskUpdateServerCache", true);
		updateServerCacheExecutor = Executors.newSingleThreadScheduledExecutor(updateServerCacheThreadFactory);
		final Runnable	updateServerCacheRunnable = new TaskUpdateServerCache();
		updateServerCacheExecutor.scheduleAtFixedRate(updateServerCacheRunnable, 5L, 5L, TimeUnit.MINUTES);
	}

	/**
	 * Runs the plant time zone update under a nested server session.
	 */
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

	/**
	 * Existing schedules are stopped and the drift flag cleared before the database list is
	 * scheduled again; with no processes, scheduledProcesses stays null.
	 */
	private void startScheduledProcesses() throws ServerArchipelException {
		stopScheduledProcesses();
		setSystemClockDrifting(false);
		synchronized(flagSynchronizedScheduledProcesses) {
			try {
				List<PlantProcess> processes = getAllServerProcesses();
				if (processes != null && !processes.isEmpty()) {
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
		
		// Each timer executor gets up to 10 seconds (10,000 ms) to finish; scheduled plant
		// processes are stopped after all four.
		ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateServerCacheExecutor, TimeUnit.SECONDS.toMillis(10L));
		ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(cleanUpReportParamExecutor, TimeUnit.SECONDS.toMillis(10L));
		ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateDbLoggingInfoExecutor, TimeUnit.SECONDS.toMillis(10L));
		ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateServerShutDownTimeExecutor, TimeUnit.SECONDS.toMillis(10L));
			
		stopScheduledProcesses();
		
		log.info("stopTimers completed");
	}

	/**
	 * On a master, running processes are killed first. Then each executor gets up to 30 seconds to
	 * finish, and the map is dropped to null.
	 */
	public void stopScheduledProcesses() {
		synchronized(flagSynchronizedScheduledProcesses) {
			if (scheduledProcesses != null) {
				if (loadBalancer instanceof IMasterAppServer) {
					loadBalancer.killAllRunningProcesses();
				}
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

	/**
	 * The debug settings import runs after buildSystemSettingsList because it rewrites the
	 * per-plant maps that call has just loaded.
	 */
	private void refreshServerCacheFromDatabase() throws ServerArchipelException {
		log.info("refreshServerCacheFromDatabase started");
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

	/**
	 * The language caches live in ApplicationAccessMgr; this and the next method only refresh them
	 * under a nested server session.
	 */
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

	/**
	 * Runs the price test under the server session instead of the caller's.
	 */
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

	/**
	 * These password helpers run under the server session, so they also work on threads with no
	 * session bound.
	 */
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
			// The returned map replaces the whole cache.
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
		// A null profile drops the user. Otherwise ConcurrentMap.replace renames only a user
		// already cached, so a user missing from the cache stays missing until the next full
		// build.
		if(sysUserProfile == null) {
			sysUsersInfo.remove(Long.valueOf(sysUserID));
		} else {
			sysUsersInfo.replace(Long.valueOf(sysUserID), sysUserProfile.getName());
		}
	}
	
	public void buildSystemSettingsList() throws ServerArchipelException {
		log.info("buildSystemSettingsList started");
		// The new map is swapped in as a whole.
		systemSettingsHT = getSystemSettingsListFromDB();
		log.info("buildSystemSettingsList completed");
	}

	/**
	 * Each missing level (invalid plant, no cache, unknown plant, null plant map, unknown name) is
	 * logged and returns null. Plants are matched by Plant equality as map keys.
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
	    	// Unexpected failures are passed to handle, and null is returned if handle returns.
	    	ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system1") + " " + settingName + " " + res.getString("msgfor_plant") + " " + (plant != null ? plant.getCode() : ""));
		}
	
		return null;
	}

	/**
	 * Returns the raw value object, or null whenever getSystemSetting finds nothing.
	 */
	public Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		doCheck();
		SystemSettingMin ssMin = getSystemSetting(plant, settingName);

		if(ssMin != null)
			return ssMin.getValue();
		else
			return null;
	}

	public Map<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException {
		// Unlike getSystemSetting, this throws when the plant is absent instead of returning null.
		if(systemSettingsHT.containsKey(plant))
			return systemSettingsHT.get(plant);
		else
			throw new ServerArchipelException("System setting list for plant " + plant.getCode() + " not loaded !", "");
	}

    /**
     * With a manual version argument, the plants come from the latest license as Plant objects
     * that carry only the ID; otherwise they come from the database's distinct plant list.
     */
    public Map<Plant, Map<String, SystemSettingMin>> getSystemSettingsListFromDB()throws ServerArchipelException {

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);

            List<Plant> plantList;
            if (ServerMgr.getManualAbsVersion() != null) {
                plantList = ServerMgr.getInstance().getLatestLicInfo().getPlants().stream().map(temp -> new Plant(temp.getID())).collect(Collectors.toList());
            } else {
                plantList = applicationAccessMgr.getDistinctPlantList();
            }
            return applicationAccessMgr.getSystemSettingsListFromDB(plantList);
        }
        finally {
            endNestedSession();
        }
    }

    /**
     * Replaces one setting under the lock: the plant's map is taken out, the old entry removed, a
     * new SystemSettingMin added, and the map put back. A plant not yet cached gets a new map
     * holding only this setting.
     */
    public void updateSystemSettingsList(SystemSetting ss) throws ServerArchipelException {
        doCheck();
        synchronized (flagSynchronizedSystemSettingsHT) {
            Map<String, SystemSettingMin> systemSettingsHTPerPlant = new HashMap<>();
            if (systemSettingsHT.containsKey(ss.getPlant())) {
                systemSettingsHTPerPlant = systemSettingsHT.get(ss.getPlant());
                systemSettingsHT.remove(ss.getPlant());
            }

            if (systemSettingsHTPerPlant.containsKey(ss.getName())) {
                systemSettingsHTPerPlant.remove(ss.getName());
            }

            SystemSettingMin ssMin = new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss);
            systemSettingsHTPerPlant.put(ss.getName(), ssMin);
            systemSettingsHT.put(ss.getPlant(), systemSettingsHTPerPlant);
        }
    }

    private void buildStatusesList() throws ServerArchipelException {
        log.info("buildStatusesList started");

        // The whole status map is replaced by a fresh database read.
        statusesHT = callInServerSession(accessMgr -> accessMgr.buildStatusesList());

        log.info("buildStatusesList completed");
    }

    /**
     * The locale only chooses the language of the error message.
     */
    public long getStatusID(String statusType, String statusCode, Locale locale) throws ServerArchipelException {
        doCheck();

        try {
            // A status not in the cache (e.g. entered since the last refresh) is looked for once
            // more in the statuses read again from the database.
            if (statusesHT == null || statusesHT.get(statusType) == null || statusesHT.get(statusType).get(statusCode) == null) {
                buildStatusesList();
            }
            // An unknown status type or code leads to a NullPointerException (unboxing a null ID
            // included), which is reported and mapped to -1.
            ConcurrentMap<String, Long> innerHT = statusesHT.get(statusType);
            Long id = innerHT.get(statusCode);
            return id;
        } catch (Exception e) {
            ABSResourceBundle resLocale = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, resLocale.getString("msgStatus_type") + " " + statusType + " " + resLocale.getString("_code")+ " " + statusCode + " " + resLocale.getString("msgnot_defined_"));
            return -1;
        }
    }

    /**
     * A failed load leaves an empty map, so each later getStayID lookup fails and returns -1.
     */
    private void buildStaysList() throws ServerArchipelException {
        log.info("buildStaysList started");

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            staysHT = applicationAccessMgr.buildStaysList();
        } catch(ServerArchipelException e) {
            staysHT = new ConcurrentHashMap<>();
            ExceptionHandlerServer.handle(e);
        }
        finally {
            endNestedSession();
        }
        log.info("buildStaysList completed");
    }

    private void buildModificationGroupList() throws ServerArchipelException {
        log.info("buildModificationGroupList started");

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            modificationGroupsHT = applicationAccessMgr.buildModificationsGroupList();
        } catch(ServerArchipelException e) {
            modificationGroupsHT = new HashMap<>();
            ExceptionHandlerServer.handle(e);
        }
        finally {
            endNestedSession();
        }
        log.info("buildModificationGroupList completed");
    }

    /**
     * Example: a stayType with no entry gives a null inner map, a NullPointerException and -1. The
     * locale only chooses the message language.
     */
    public long getStayID(int stayType, int stayNr, Locale locale) throws ServerArchipelException {
        doCheck();

        try {
            // Any missing level or null cache ends in the catch and a return of -1.
            ConcurrentMap<Integer, Long> innerHT = staysHT.get(stayType);
            Long id = innerHT.get(stayNr);
            return id;
        } catch (Exception e) {
            ABSResourceBundle resLocale = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, resLocale.getString("msgStay_type") + " " + stayType + " " + resLocale.getString("_code")+ " " + stayNr + " " + resLocale.getString("msgnot_defined_"));
            return -1;
        }
    }

    /**
     * An unknown ID gives null from the map; the catch applies only when the map itself is null,
     * as after resetAppServerLists.
     */
    public ModificationGroup getModificationGroup(long mgID) throws ServerArchipelException {
        doCheck();
        try {
            return modificationGroupsHT.get(mgID);
        } catch(Exception e) {
            ABSResourceBundle resServerMessages = ABSResourceBundle.getBundle("ServerMessages_Res", getCustomerLocale());
            ExceptionHandlerServer.handle(e, resServerMessages.getString("msgModificationGroup") + " " + mgID + " " + resServerMessages.getString("msgnot_defined_"));
            return null;
        }
    }

    /**
     * A null or empty result returns early and keeps the previous flags, which are null after
     * resetAppServerLists; the completed message is then not logged.
     */
    private void buildAutoFlagsList() throws ServerArchipelException {
        log.info("buildAutoFlagsList started");
        List<AutomaticFlag> result = null;
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);

        try {
            startNestedSession(serverSession);
            result = applicationAccessMgr.getAutomaticFlagsList();
        } finally {
            endNestedSession();
        }

        synchronized (flagSynchronizedAutomaticFlags) {
            if (result == null || result.isEmpty()) {
                return;
            }
            // Example: flags a and b of plant 5 and flag c of plant -1 become {5=[a, b], -1=[c]}.
            automaticFlags = result.stream().collect(Collectors.groupingBy(AutomaticFlag::getPlantID));
        }
        log.info("buildAutoFlagsList completed");
    }

    /**
     * Login-time lookups and updates, each run through ApplicationAccessMgr under the server
     * session.
     */
    public Plant getPlantInfoForLogin(long plantID) throws ServerArchipelException {
        return callInServerSession(accessMgr -> accessMgr.getPlantInfoForLogin(plantID));
    }

    public long addWorkstationForLogin(Workstation ws) throws ServerArchipelException  {
        return callInServerSession(accessMgr -> accessMgr.addWorkstationForLogin(ws));
    }

    public void updateWorkstationForLogin(Workstation obj) throws ServerArchipelException  {
        runInServerSession(accessMgr -> accessMgr.updateWorkstationForLogin(obj));
    }

    public Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
        return callInServerSession(accessMgr -> accessMgr.getWsInfoForLogin(code, searchSettingsByComputerName));
    }

    public Workstation   getWsInfoForLogin(String code) throws ServerArchipelException {
        return callInServerSession(accessMgr -> accessMgr.getWsInfoForLogin(code));
    }

    /**
     * Types outside 1 to 42 are rejected, but a null cache returns null before that check. A flag
     * of the plant itself wins over a plant-independent one.
     */
    public Flag getAutoFlag(int autoFlagType, long plantID) {
        doCheck();
        synchronized (flagSynchronizedAutomaticFlags) {
            if (automaticFlags == null) {
                return null;
            }
            if (autoFlagType < 1 || autoFlagType > 42) {
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");
            }
            return getAutomaticFlagFromCache(autoFlagType, plantID) != null ? getAutomaticFlagFromCache(autoFlagType, plantID).getFlag() : null;
        }
    }

    /**
     * Replaces the cached entry equal to the given flag in place, under the flag lock; nothing
     * happens while the cache is null.
     */
    public void updateAutoFlag(AutomaticFlag automaticFlag) {
        synchronized (flagSynchronizedAutomaticFlags) {
            if (automaticFlags == null) {
                return;
            }
            // Falls back to the plant-independent flags (plant ID -1)
            List<AutomaticFlag> automaticFlagsForPlant = automaticFlags.get(automaticFlag.getPlantID());
            if (automaticFlagsForPlant == null || !automaticFlagsForPlant.contains(automaticFlag)) {
                automaticFlagsForPlant = automaticFlags.get(-1L);
            }
            if (automaticFlag.getID()< 1 || (automaticFlag.getID() > 42 && automaticFlag.getPlantID().equals(-1L))) {
                throw new IllegalArgumentException("Auto flag of type " + automaticFlag.getID() + " unknown !");
            }
            automaticFlagsForPlant.set(automaticFlagsForPlant.indexOf(automaticFlag), automaticFlag);
        }
    }

    /**
     * Drops all caches; lookups then take their null paths (null, -1 or an exception) until the
     * next build.
     */
    private void resetAppServerLists() {
        pdLanguage.reset();
        sysUsersInfo = new ConcurrentHashMap<>();
        systemSettingsHT = null;
        statusesHT = null;
        staysHT = null;
        modificationGroupsHT = null;
        synchronized (flagSynchronizedAutomaticFlags) {
            automaticFlags = null;
        }
    }

    /**
     * Each overload adds one default: isAutoLogin false, checkChangePassword false, touchScreen
     * false, plant ID -1 and isReconnect false. All of them synchronize on this object, so logins
     * run one at a time and never overlap logout by ID or UUID, cleanUpSessions or shutDown.
     */
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName) throws RemoteException, ServerArchipelException  {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,  isConversion, searchSettingsByComputerName, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,  boolean isAutoLogin) throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,  isConversion, searchSettingsByComputerName, isAutoLogin, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,  boolean isAutoLogin, boolean checkChangePassword) throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,  isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,  boolean isAutoLogin, boolean checkChangePassword,boolean touchScreen) throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion,  isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, -1, false);
    }
    /**
     * The full overload does the work in ApplicationAccessMgr under the server session.
     */
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,  boolean isAutoLogin, boolean checkChangePassword,boolean touchScreen, long loginPlantId, boolean isReconnect) throws RemoteException, ServerArchipelException {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, loginPlantId, isReconnect);
        }
        finally {
            endNestedSession();
        }
    }


    /**
     * Removes the user's counter under the write lock; absent users and a null map are ignored.
     */
    public void clearInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter != null) {
                invalidLoginCounter.remove(key);
            }
        }
        finally {
            invalidLoginCounterLock.writeLock().unlock();
        }
    }

    /**
     * Example: the first failure stores 1, and the next two store 2 and 3.
     */
    public synchronized void incrementInvalidLoginCounter(long sysUserID)  {
        Long key = sysUserID;
        try {
            invalidLoginCounterLock.writeLock().lock();

            if (invalidLoginCounter == null) {
                invalidLoginCounter = new HashMap<>();
            }
            Integer actualCounter = invalidLoginCounter.get(key);
            if (actualCounter == null) {
                actualCounter = 1;
                invalidLoginCounter.put(key,actualCounter);
            } else {
                ++actualCounter;
                invalidLoginCounter.put(key,actualCounter);
            }
        }
        finally {
            invalidLoginCounterLock.writeLock().unlock();
        }
    }

    /**
     * Users with no recorded failure read as 0, also before any failure at all.
     */
    public synchronized int getInvalidLoginCounter(long sysUserID)  {
        Long key = sysUserID;
        Integer actualCounter = null;
        try {
            invalidLoginCounterLock.readLock().lock();

            if (invalidLoginCounter != null) {
                actualCounter = invalidLoginCounter.get(key);
            }
        }
        finally {
            invalidLoginCounterLock.readLock().unlock();
        }
        if (actualCounter == null) {
            actualCounter = 0;
        }
        return actualCounter;
    }


    /**
     * Unknown user names are ignored, so nothing is counted for them.
     */
    private void invalidLogin(Plant plantForSystemSetting, String userName) throws ServerArchipelException {

        SysUserProfile sysUserProfile = callInServerSession(accessMgr -> accessMgr.getSysUserProfileByLogin(userName));
        if (sysUserProfile == null) {
            return;
        }

        invalidLogin(plantForSystemSetting, sysUserProfile);
    }

    /**
     * Records the failed login through ApplicationAccessMgr, passing the plant used for system
     * settings.
     */
    private void invalidLogin(Plant plantForSystemSetting, SysUserProfile sysUserProfile) throws ServerArchipelException {

        runInServerSession(accessMgr -> accessMgr.invalidLogin(plantForSystemSetting, sysUserProfile));
    }

    /**
     * Mobile, Firebase, transparent and web-app logins all follow one pattern: doCheck, then
     * ApplicationAccessMgr under a nested server session.
     */
    public synchronized UserSession loginMobileUser(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginMobileUser(mobileDeviceInfo);
        }
        finally {
            endNestedSession();
        }
    }

    public UserSession loginFirebaseUser(FirebaseInfoDTO firebaseInfoDTO) throws Exception {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginFirebaseService(firebaseInfoDTO);
        }
        finally {
            endNestedSession();
        }
    }

    public synchronized UserSession loginTransparentUser(String userName, String passwordDecrypted, String stationNo, String ipAddress, boolean reconnect) throws Exception {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginTransparentUser(userName, passwordDecrypted, stationNo, ipAddress);
        }
        finally {
            endNestedSession();
        }
   }

    /**
     * Unlike the other logins, this call is not wrapped in the server session, so it runs under
     * whatever session the calling thread has bound.
     */
    public synchronized UserSession loginWebMobileUser(String mobileUser, String password, String stationNo) throws Exception {
        doCheck();
        return Main.getBean(ApplicationAccessMgr.class).loginWebMobileUser(stationNo, mobileUser, password);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion) throws RemoteException, ServerArchipelException   {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, false);
    }

    public synchronized void logout(long sessionID) {
        // Searches a copy of the list and removes the first session with this object ID; an
        // unknown ID does nothing.
        Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            if (sessionNext.getObjectID() == sessionID) {

                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

    /**
     * Same as the ID variant, but matches on the session UUID.
     */
    public synchronized void logout(String sessionUUID) {

        Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            if (sessionNext.getSessionUUID().equals(sessionUUID)) {

                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

    /**
     * The session leaves the list before logout runs, so counts taken during logout no longer
     * include it.
     */
    private void removeSessionAndLogout(Session sessionNext) {
        log.info("Session logout " + sessionNext.toString());

        allSessions.remove(sessionNext);
        logout(sessionNext, true);
    }

    private void updateSystemUserOnLogOut(long sysUserID) throws  ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.updateSystemUserOnLogOut(sysUserID);
        }
        finally {
            endNestedSession();
        }
    }

    /**
     * Runs the logout steps under the session being closed, so ApplicationAccessMgr calls that are
     * not nested in the server session see that user. Every failure is only logged, and the
     * session is popped in finally.
     */
    public void logout(Session session, boolean writeInLog) {

        try {

            startNestedSession(session);

            updateSystemUserOnLogOut(session.getSysUserProfile().getID());

            // 10001 is the server session's ID from createServerSession; that session is never in
            // the user list, so it is not removed from it.
            if (session.getObjectID() != 10001) {
                ServerMgr.getInstance().removeUser(session.getObjectID(), session.getSessionUUID(), writeInLog) ;
            }
            if (writeInLog && serverLogLevel == 1) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
            }
            // Set before storeUsers, so the connection counts already leave this session out.
            session.setPreparingForLogout(true);
            if (ServerMgr.isLicenseCummulative()) {
                storeUsers(getConnectionsSingleCount(), getConnectionsFullCount());
            }
            unblockOtherUsedObjects(session);
            session.releaseUsedObjects();
            session.emptyCache();
            session.setLogout(true);
            session = null;
            ABSSystemUtils.runGarbageCollector();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout session");
        }
        finally {
            endNestedSession();
        }
    }

    /**
     * Only removes the session and records the logout for its user. Unlike logout(Session,
     * boolean), it releases no objects and leaves the ServerMgr user list unchanged.
     */
    public void logoutTransparentUser(String sessionUUID)  {
        try {

            Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
            while (it.hasNext()) {
                Session session = it.next();
                if (session.getSessionUUID().equals(sessionUUID)) {
                    allSessions.remove(session);

                    updateSystemUserOnLogOut(session.getSysUserProfile().getID());
                    ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
                    session = null;
                    return;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout user session");
        }
    }

    /**
     * Objects are unblocked by workstation ID when the session has a workstation; the session's
     * packing note line registration is dropped either way.
     */
    public void unblockOtherUsedObjects(Session session) throws ServerArchipelException {
        if (session.getWorkstation() != null) {
            ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
            try {
                startNestedSession(serverSession);
                applicationAccessMgr.unblockOtherUsedObjects(session.getWorkstation().getID());
            }
            finally {
                endNestedSession();
            }
        }
        unregisterPackingNoteLinePerSession(session);
    }

    /**
     * Looks up the station under the server session, and an unknown station ends the method with
     * no change. Otherwise the session with this ID gets the new workstation, its last-used time
     * is updated, and the user list entry is renamed.
     */
    public void setStationName(long sessionID, String stationNumber) throws ServerArchipelException {
        doCheck();
		try {
			startNestedSession(serverSession);
			Workstation ws = callInServerSession((accessMgr) -> _lambda$setStationName$11(stationNumber, accessMgr));
			if(ws==null) {
				return;
			}
            Session session = null;
            Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
            while (it.hasNext()) {
                session = it.next();
                if (session.getObjectID()==sessionID) {
	                session.setWorkstation(ws);
					log.info("Session workstation changed. "+session.toString());
                    break;
                }
            }
 			if (session!=null) {
				Session sessionForLambda = session;
				runInServerSession((accessMgr) -> _lambda$setStationName$12(sessionForLambda, accessMgr));
			
			}
		    ServerMgr.getInstance().updateUser(sessionID, stationNumber);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ");
		} finally {
			endNestedSession();
		}
    }

	/**
	 * Announces every client session to the ServerMgr user list again.
	 */
	public void showSessionsToUI() {
		Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
		while (it.hasNext()) {
			Session session = it.next();
			if (session.getObjectID() != serverSession.getObjectID()) {
				SysUserProfile sup = session.getSysUserProfile();
				ServerMgr.getInstance().addUser(sup.getName(), session.getObjectID(), session.getSessionUUID(), sup.isSingleTaskSysUser(), session.getWorkstationCode());
			}
		}
	}

	public synchronized void cleanUpSessions() {
		if (appConnTimeoutMin == 0) {
			return; //check Application connection timeout
		}
		try {
			// Iterates a snapshot of allSessions, so changes to the list during the loop cannot
			// make the iteration fail; the method's own lock only keeps cleanUpSessions from
			// running twice at once, not other writers of the list.
			Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
			while ( it.hasNext() ) {
				Session session = it.next();
				if (session.getObjectID() == serverSession.getObjectID() ) {
					continue;  //don't handle the internal session
				}
				long inactiveTimeMillis = System.currentTimeMillis() - session.getLastUseTimeMillis();
				// Example: a 30-minute timeout is 1,800,000 ms; a session idle 31 minutes is
				// logged out, and one idle exactly 30 minutes is not.
				long appConnTimeoutMinMilles = appConnTimeoutMin * 60 * 1000L;
				if ( inactiveTimeMillis > appConnTimeoutMinMilles) {
					String userName = session.getSysUserProfile().getName();
					log.info("Clean up sessions " +session.toString());
					if (session.getType() == SessionType.TRANSPARENT) {
						logoutTransparentUser(session.getSessionUUID());
					} else {
						logout(session, true);
					}
					// Removal goes through the list; the loop walks a snapshot, so it goes on over
					// the remaining sessions. A transparent session is already removed by its logout.
					allSessions.remove(session);
					ExceptionHandlerServer.addToLog("Disconnected by server: session " +session.getObjectID() + " user name " + userName);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLog("Exception in cleanup sessions: " + ex.toString());
		}
	}

	/**
	 * Refreshes ServerMgr under the server session, then counts single-task and full-task
	 * sessions. A refresh failure is only logged and the count is still returned.
	 */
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
		return getConnectionsSingleCount() + getConnectionsFullCount();
	}
	
	/**
	 * Counts single-task sessions that are neither logged out nor preparing to log out.
	 */
	public long getConnectionsSingleCount() {	
		long nSingleConnections = 0;
		synchronized (allSessions){
			for (int i = 0; i < allSessions.size(); i++) {
				Session session = allSessions.get(i);
				if (session.getType() == SessionType.SINGLE_TASK
						&& !(session.isLogout()) && !session.isPreparingForLogout()) {
					nSingleConnections++;
				}
			}
		}
		return nSingleConnections;
	}

	/**
	 * Example: the server session plus three full-task user sessions give 3. With an empty list
	 * the start value of -1 is raised to 0.
	 */
	public long getConnectionsFullCount() {
		long fullTaskConnection = -1; // Don't count serverSession
		synchronized (allSessions){
			for (int i = 0; i < allSessions.size(); i++) {
				Session session = allSessions.get(i);
				if (session.getType() == SessionType.FULL_TASK && !(session.isLogout()) && !session.isPreparingForLogout()) {
					fullTaskConnection++;
				}
			}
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

	/**
	 * Returns the smallest positive ID not used in a snapshot of the sessions. Example: IDs 1, 2
	 * and 4 in use give 3. The ID is taken only once the caller adds the new session to the list.
	 */
	public long generateSessionID() {
		List<Session> clientAndMobileSessions = new ArrayList<Session>(allSessions);
		long candidateSessionID = 0;
		boolean found;
		do {
			candidateSessionID++;
			Session session;
			found=false;
			Iterator<Session> it = clientAndMobileSessions.iterator();
			while (!found && it.hasNext()) {
				session = it.next();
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
		// Schema and engine versions are both read under the server session.
		dbVersion = fillDatabaseVersion();
		oracleVersion = fillOracleVersion();
	}

	/**
	 * Without a manual version, each jar list holds the base version at index 0 and, when present,
	 * the patch at index 1. With a manual version only the implementation version is set.
	 * Resources and SNMP versions are read in both cases.
	 */
	public void retrieveVersions() throws ServerArchipelException {
		if (Version.getInstance().getVersionManualArgument() == null) {
			ArrayList<VersionDto> verImpl = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_IMPL);
			ManifestApiDummy m1 = new ManifestApiDummy();
			ManifestCommonDummy m2 = new ManifestCommonDummy();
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
		snmpVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 13);
	}

	/**
	 * Throws InvalidVersionException at the first mismatch. The checks run in this order: database
	 * against implementation, resources against implementation (plus hash unless noRevision),
	 * implementation against API and common, each patch against its base and against the other
	 * patches, and finally the SNMP agent.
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
			if (!Version.compareBaseAndPatchVersions(snmpVersion)) {
				throw new InvalidVersionException(res.getString("msgInvalid_ABSSnmpAgent_version_") + "\n" +
					res.getString("msgCheckVersion_4") + " " + snmpVersion.get(0).toString() +
					"\n" + res.getString("msgCheckVersion_13") + " " + snmpVersion.get(1).toString()
				);
			}
			if (!Version.compareVersions(verArray, snmpVersion, noRevision)) {
				// Patch lines go into the message only when both lists hold a base and a patch.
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

	/**
	 * Requires compatibility and, unless noRevision is set or version2 has no hash, equal hashes.
	 * A null version2 means a patch jar is missing.
	 */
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
		// With checkPatch, the patch version is returned when one is loaded; otherwise the base
		// version.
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
	 * Reads the counter setting from the database, adds one, checks the maximum, then stores and
	 * commits. Example: value 41 with maximum 100 stores and returns 42; value 100 gives 101 and
	 * fails. The method is synchronized, so concurrent calls on this server get distinct values.
	 */
	public synchronized long getSSNextVal(Plant plant, String settingName, Locale locale) throws ServerArchipelException {
		try {
			SystemSetting ss = new SystemSetting();
			ss.setPlant(plant);
			ss.setName(settingName);
			pdSystemSetting.loadInfo(ss);
			long val = Long.parseLong(ss.getValue());
			val++;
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
		// The lookup key is a Plant built from the ID alone.
		Plant plant = new Plant(plantID);
		SystemSettingMin ss = getSystemSetting(plant, settingName);
		if (ss!=null) {
			return ss.isUsedAsDefault();
		}
		return false;
	}

	/**
	 * The typed getters return a fixed value when the setting is missing or of another type: false
	 * here, a blank for char, -1 for int, null for String and Float. A type mismatch is also
	 * passed to handle.
	 */
	public boolean getBooleanSettingValue(Plant plant, String settingName) throws ServerArchipelException {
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

	/**
	 * Conversion sessions never settle; lookup failures are logged and read as false.
	 */
	public boolean isSettlementActive(Session session) throws ServerArchipelException {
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

	/**
	 * False for conversion sessions and for sessions without business unit or plant; true only
	 * when TAXDEFINITION equals US.
	 */
	public boolean isTaxDefinitionUS(Session session) {
		if (session.isConversion()) {
			return false;
		}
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

	/**
	 * Tells whether the given system setting of the plant is used as default.
	 */
	public boolean isSettingUsedAsDefault(obvatia.bl.plant.Plant plant, String settingName) throws ServerArchipelException {
		// Unlike isSettingUsedAsDefault(long, String), this variant reads under the settings lock
		// and skips doCheck.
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
		
		// A positive override wins; otherwise the database value is used, which is 0 before
		// settings are loaded.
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
	
	/**
	 * Stores the given counts of single-task and full-task users under the server session.
	 */
	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {

		runInServerSession(mgr -> _lambda$storeUsers$14(singleUsers, fullUsers, mgr));
	}
	
	/**
	 * Builds a new row with ID 0 from the upper-cased host and the port; if registration fails,
	 * registeredDBObject keeps its old value.
	 */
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
	
	/**
	 * Reuses the row already registered in the database when there is one, so its ID is kept;
	 * otherwise a new row is registered.
	 */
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
			// On failure registeredDBObject keeps its old value; the nested session is popped in
			// finally either way.
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		}
		finally {
			endNestedSession();
		}
	}
	
	/**
	 * Returns null when the lookup fails.
	 */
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
	
	/**
	 * Returns -1 unless the registered row is cluster content with a cluster; the callers here
	 * treat only positive IDs as cluster membership.
	 */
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
	
	/**
	 * Applies one change to the schedule; with a slave balancer the master is told to refresh
	 * instead. 'U' and 'D' stop the process's executor, waiting up to 30 seconds, and remove it;
	 * 'D' also logs. 'I' and 'U' schedule an active process of this server's cluster again, so
	 * updating an inactive process just removes it.
	 */
	public void refreshServerProcess(PlantProcess plantprocess, char op) throws ServerArchipelException {
		if(loadBalancer != null && !(loadBalancer instanceof IMasterAppServer))
		{
			loadBalancer.informMasterForRefresh(true, false);
			return;
		}
		
		synchronized(flagSynchronizedScheduledProcesses) {
			if(scheduledProcesses == null) 
				scheduledProcesses = new HashMap<>();
	
			// With an empty map there is nothing to stop.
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
				// Only processes of this server's cluster are scheduled here.
				if(plantprocess.getAppServerCluster().getID() == getAppServerClusterID()) {
					createAndScheduleProcess(plantprocess);
				}
			}
		}
	}
	
	/**
	 * The caller must hold flagSynchronizedScheduledProcesses and must have created the map. Any
	 * executor already running for this process is stopped first, so each process has at most one
	 * schedule.
	 */
	private void createAndScheduleProcess(PlantProcess plantprocess) throws ServerArchipelException
	{
		TaskScheduledProcess process = new TaskScheduledProcess(plantprocess, loadBalancer);
		
		// Each process gets a one-thread scheduler of its own, so stopping one process leaves the
		// others running.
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
		// A scheduled time in the future is used as it is; a past one is replaced by the next run
		// from computeFirstRun.
		if(plantprocess.getScheduledDateTime().after(new Timestamp(System.currentTimeMillis()))) {
			firstRun = plantprocess.getScheduledDateTime();
			ExceptionHandlerServer.addToLogOnly("\t" + new Timestamp(System.currentTimeMillis()) + "\tProcess " + plantprocess.getProcess().getDescription() + " " + plantprocess.toString() + "  is scheduled on " + firstRun + ".", 5);
		}
		else {
			// firstRun is still null on this branch, so the lambda always calls computeFirstRun.
			Timestamp firstRunLambda = firstRun;
			firstRun = callInServerSession(mgr -> _lambda$createAndScheduleProcess$22(plantprocess, firstRunLambda, mgr));
		}
		
		// Example: first run at 10:00 and now 09:58, with an hourly frequency, gives a delay of
		// 120,000 ms and a period of 3,600,000 ms. A negative delay starts the task at once, and a
		// period of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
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
	
	/**
	 * Reconciles the running schedule with the database: deleted processes are dropped, changed
	 * ones rescheduled, new ones added. A process in progress in both copies is left alone, and an
	 * unchanged one is rescheduled only after a daylight saving change or clock drift.
	 */
	public void updateServerScheduledProcessesList()
	{
		final String ERROR_MESSAGE = "Failed to updateServerScheduledProcessesList.";
		try
		{
			// Collectors.toMap throws IllegalStateException when two processes share an ID.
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
					// Iterates a clone because refreshServerProcess removes entries from the real
					// map while the loop runs.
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

										// Unchanged means the same frequency and scheduled time,
										// and either no start time on both sides or equal start
										// times.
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
					// The drift flag is cleared only after a pass over existing processes.
					setSystemClockDrifting(false);
				}
				
				if(scheduledProcesses == null)
					scheduledProcesses = new HashMap<Long, ScheduledProcess>();
				
				// Only IDs not yet scheduled are inserted; refreshServerProcess itself checks the
				// active state and the cluster.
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

	/**
	 * The first call only records the current state. Later calls compare with the last state:
	 * false to true gives +1 and logs Summer, true to false gives -1. The offset is reset to 0 on
	 * every call, so rescheduling for a change happens on a single pass.
	 */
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
	
	/**
	 * False without a business unit and on any failure, including no session bound on this thread.
	 */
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
	
	/**
	 * Code 0 means available and 1 means expired, which is logged; every other code gives false.
	 */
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
	
	/**
	 * Unlike hasModule, a missing business unit raises an exception here, which is logged and read
	 * as false.
	 */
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

	/**
	 * Codes of 0 and above pass through unchanged, and every negative code becomes -1; for
	 * example, -5 gives -1.
	 */
	public int isExpiredModule(String plantCode, ABSModules module) throws ServerArchipelException {
		int result = ServerMgr.getInstance().checkForModuleAvailability(plantCode, module);		
		if(result >= 0)
			return result;
		else
			return -1;
	}

	/**
	 * Returns an empty string without a business unit or on failure.
	 */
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

	/**
	 * Index 0 is the locale and index 1 the time zone; either may be null before the settings are
	 * loaded.
	 */
	@Override
	public ArrayList<String> getDatabaseSettingsLocaleAndTimezone() {
		ArrayList<String> result = new ArrayList<>(2);
		result.add(databaseSettingsLocale);
		result.add(databaseSettingsTimeZone);
		return result;
	}

    public void fillTimezoneInPlantTable(final String timezone)
            throws ServerArchipelException {
        runInServerSession(mgr -> _lambda$fillTimezoneInPlantTable$30(timezone, mgr));
    }

    /**
     * Copies every field from one database read; on failure the fields keep their earlier values
     * and the exception goes to handle.
     */
    public void loadDatabaseSettings() throws ServerArchipelException {
        try {
            DatabaseSettings databaseSettings = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$loadDatabaseSettings$31(mgr));
            databaseSettingsCode = databaseSettings.getDatabaseSettingsCode();
            databaseSettingsServerLanCode = databaseSettings
                    .getDatabaseSettingsServerLanCode();
            databaseSettingsMenuLanCode = databaseSettings.getDatabaseSettingsMenuLanCode();
            databaseSettingsReferenceYear = databaseSettings.getDatabaseSettingsReferenceYear();
            databaseSettingsReferenceWeek = databaseSettings.getDatabaseSettingsReferenceWeek();
            databaseSettingsABSHomePage = databaseSettings.getDatabaseSettingsABSHomePage();
            databaseSettingsOverAllUniqueGarmentID = databaseSettings
                    .isDatabaseSettingsOverAllUniqueGarmentID();
            databaseSettingsLocale = databaseSettings.getDatabaseSettingsLocale();
            databaseSettingsTimeZone = databaseSettings.getDatabaseSettingsTimeZone();
            databaseSettingsEnvironmentName = databaseSettings.getDatabaseSettingsEnvironmentName();
            databaseSettingsTablespaceName = databaseSettings.getDatabaseSettingsTablespaceName();
            databaseSettingsDataTblspaceName = databaseSettings.getDatabaseSettingsDataTblspaceName();
            databaseSettingsEnvironmentStage = databaseSettings.getDatabaseSettingsEnvironmentStage();
            scansLoggingEnabled = databaseSettings
                    .isScansLoggingEnabled();

            customerLocale = databaseSettings.getCustomerLocale();


        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex, " ");
        }
    }

    public void updateDBLoggingSettings() {
        log.info("UpdateDBLoggingSettings started");
        // After a failed read this is null, and that null is handed to DatabaseLogging unchanged.
        DatabaseSettingsLoggingInfo dsli = retrieveDatabaseLoggingSettings();
        DatabaseLogging dli = Main.getBean(DatabaseLogging.class);
        dli.setDatabaseSettingsLoggingInfo(dsli);
        log.info("UpdateDBLoggingSettings completed");
    }

    public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() {
        DatabaseSettingsLoggingInfo dli = null;
        try {
            dli = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$retrieveDatabaseLoggingSettings$32(mgr));
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading Database(Logging)Settings!");
        }
        return dli;
    }

    /**
     * The in-memory settings are updated even when storing them in the database failed.
     */
    public void updateDatabaseLoggingSettings(final DatabaseSettingsLoggingInfo dsli) {
        try {
            runInServerSession(mgr -> _lambda$updateDatabaseLoggingSettings$33(dsli, mgr));
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error updating Database(Logging)Settings!");
        }
        DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
        databaseLogging.setDatabaseSettingsLoggingInfo(dsli);
    }

    public int getServerSelfTestStatus() {
        return ServerMgr.getInstance().getSelfTestStatus();
    }

    public void testDatabaseConnection() throws Exception {
        final ApplicationAccessMgr applicationAccessMgr = Main
                .getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.testDatabaseConnection();
        } finally {
            endNestedSession();
        }
    }

    /**
     * Gets the company short name.
     */
    public String getCompanyShortName() {
        return databaseSettingsCode;
    }

    /**
     * Plain concatenation, for example code ABC with menu language EN gives ABCEN.
     */
    public String getCompanyCodeAndLanguage() {
        return databaseSettingsCode + databaseSettingsMenuLanCode;
    }

    /**
     * Create the serverSession.
     *
     * @return Session
     * @throws ServerArchipelException
     */
    private Session createServerSession() throws ServerArchipelException {
        SysUserProfile serverSysUserProfile = new SysUserProfile();
        serverSysUserProfile.fillDefaultValues();
        serverSysUserProfile.setSingleTaskSysUser(false);
        // ID 0 holds only until the first system user's ID is read below.
        serverSysUserProfile.setID(0);
        serverSysUserProfile.setName("Server");
        serverSysUserProfile.setServerSession(true);

        // Fixed ID 10001, which logout checks to keep the server session out of the user list.
        long serverSessionID = 10001;
        Session session = new Session(serverSessionID, serverSysUserProfile, false,
                new Workstation(), "127.0.0.1", 0);

        // The server session must be on the current sessions stack.
        if (CURRENT_SESSION.get().isEmpty()) {
            startSession(session);
        }
        final ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);
        serverSysUserProfile.setID(mgr.getFirstSysUserID().getID());

        // The language is looked up with databaseSettingsServerLanCode; before loadDatabaseSettings
        // has run it is null, and the constructor sets the language again after loading them.
        session.setCurrentLanguage(mgr.getLanguageFromHiddenTable(databaseSettingsServerLanCode));

        session.setType(SessionType.FULL_TASK);
        return session;
    }

    /**
     * Create a session for a login.
     *
     * @return Session
     */
    public Session createSessionForLogin(final long sessionID,
            final SysUserProfile userProfile, final boolean conversion,
            final Workstation workstation, final String ipAddress,
            final int portClient) {
        Session session = new Session(sessionID, userProfile, conversion, workstation,
                ipAddress, portClient);
        return session;
    }

    /**
     * Check that this appserver has not been stopped.
     */
    private void doCheck() {
        if (context == null) {
            throw new AppServerStoppedException();
        }
    }

    public void setTransactionForDBLogging(final Transaction transactionForDBLogging) {
        this.transactionForDBLogging = transactionForDBLogging;
    }

    public Transaction getTransactionForDBLogging() {
        return transactionForDBLogging;
    }

    /**
     * Returns null when this server has no load balancer.
     */
    @Override
    public IHeartBeat startProcess(final Timestamp startedTime, final IPlantProcess pp,
            final boolean startedFromClient) throws ServerArchipelException {
        return loadBalancer != null ? loadBalancer.startProcess(startedTime, pp,
                startedFromClient) : null;
    }

    /**
     * Kills the process through the balancer, then reads it again and reschedules it as an update.
     * A lookup failure is logged, and the kill result is still returned.
     */
    @Override
    public IHeartBeat killProcess(final long plantProcessId) {
        IHeartBeat hb = loadBalancer != null ? loadBalancer.killProcess(plantProcessId) : null;

        try {
            startNestedSession(serverSession);

            PlantProcess plantProcess = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$killProcess$34(plantProcessId, mgr));

            refreshServerProcess(plantProcess, 'U');
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return hb;
        } finally {
            endNestedSession();
        }

        return hb;
    }

    /**
     * Retrieve a Heartbeat of the slave when available.
     *
     * @return null if no Slave Loadbalancer is available.
     */
    @Override
    public IHeartBeat retrieveSlaveHeartBeat(final IHeartBeat masterHeartBeat) {
        return loadBalancer != null ? loadBalancer.getSlaveHeartBeat(masterHeartBeat) : null;
    }

    /**
     * Refresh and update application server object.
     */
    private void refreshAppicationServerInfo() {
        try {
            ApplicationServer as = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$refreshAppicationServerInfo$35(mgr));

            // Host, port and server key come from the current object, and only the remaining row
            // data comes from the database; registeredDBObject must already be set.
            as.setServerName(hostName.toUpperCase());
            as.setServerPort(serverPort);
            as.setServerKey(registeredDBObject.getServerKey());
            registeredDBObject = as;
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }

    /**
     * Try to become Load balancer Master for the cluster.
     *
     * @return true if it is the Master
     */
    public boolean tryToBecomeMaster(final long clusterId) {
        try {
            return callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$tryToBecomeMaster$36(clusterId, mgr));
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return false;
        }
    }

    public ILoadBalancerSlave getLoadBalancer() {
        return loadBalancer;
    }

    /**
     * When the read fails, the previous value is returned.
     */
    public Timestamp getServerShutDownTime() {
        try {
            serverShutDownTime = callInServerSession((ApplicationAccessMgr mgr) ->
                    _lambda$getServerShutDownTime$37(mgr));
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return serverShutDownTime;
    }

    /**
     * Throws when another session has the same batch job open at a workstation other than the
     * job's use-at workstation; a session at that workstation is accepted.
     */
    public void checkIfBatchJobIsLockedByAnotherSession(final BatchJob bj,
            final Session excludeSession) throws ServerArchipelException {
        Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null
                        && session.getCurrentBatchJob().getID() == bj.getID()
                        && !session.getWorkstationCode().equals(bj.getUseAtWorkstation())) {
                    throw new ServerArchipelException(res.getString("msgBatchJobLocked") + " "
                            + session.getObjectID() + " " + res.getString("msgErrUser")
                            + session.getSysUserProfile().getName());
                }
            }
        }
    }

    /**
     * Any other session holding the same batch job counts here, whatever its workstation.
     */
    public boolean isBatchJobLockedByAnotherSession(final BatchJob bj,
            final Session excludeSession) {
        Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null
                        && session.getCurrentBatchJob().getID() == bj.getID()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the current batch jobs of the other sessions; the same job can appear once per
     * session.
     */
    public ArrayList<BatchJob> getBatchJobLockedByAnotherSession(final Session excludeSession) {
        Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
        ArrayList<BatchJob> batches = new ArrayList<BatchJob>();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null) {
                    batches.add(session.getCurrentBatchJob());
                }
            }
        }
        return batches;
    }

    public boolean isDatabaseSettingsOverAllUniqueGarmentID() {
        return databaseSettingsOverAllUniqueGarmentID;
    }

    public boolean checkForInternalProcessingBU(final String currentPlant)
            throws ServerArchipelException {
        return isDatabaseSettingsOverAllUniqueGarmentID()
                && AppServer.getInstance().hasModuleForPlant(currentPlant, ABSModules.INTERNALCALC);
    }

    public void setServerLogLevel(final int serverLogLevelx) {
        serverLogLevel = serverLogLevelx;
    }

    public int getServerLogLevel() {
        return serverLogLevel;
    }

    /**
     * Determine if another session has locked the batch add screen.
     */
    public boolean isBatchAddLocked(final Session excludeSession) {
        // Only sessions whose business unit ID equals excludeSession's count as holding the lock.
        Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.isLockedAddBatch()
                        && session.getCurrentBusinessUnit()
                        .getID() == excludeSession
                        .getCurrentBusinessUnit().getID()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setBatchAddLocked(final Session session, final Batch masterBatch,
            final boolean lock) throws ServerArchipelException {
        session.setLockedAddBatch(masterBatch, lock);
    }

    public void setAddedBatch(final Session session, final Batch b, final Batch mb)
            throws ServerArchipelException {
        session.setAddedBatch(b, mb);
    }

    public Batch getAddedBatchByAnotherSession(final Session excludeSession) {
        return getAddedBatchByAnotherSession(excludeSession, null);
    }

    /**
     * Without forBulkMaster, any other session's added batch matches; with it, only an added batch
     * whose bulk master has the same ID.
     */
    public Batch getAddedBatchByAnotherSession(final Session excludeSession,
            final Batch forBulkMaster) {
        Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getAddedBatch() != null
                        && (forBulkMaster == null
                        || session.getAddedBatch()
                        .getBulkMasterBatch() != null
                        && session.getAddedBatch()
                        .getBulkMasterBatch()
                        .getID() == forBulkMaster.getID())) {
                    return session.getAddedBatch();
                }
            }
        }
        return null;
    }

    /**
     * Set the RptSoil lock of the session.
     */
    public void setRptSoilLocked(final Session session, final boolean lockRpt)
            throws ServerArchipelException {
        session.setLockedRptSoil(lockRpt);
    }

    /**
     * Determine if another session holds the RptSoil lock.
     */
    public boolean isRptSoilLocked(final Session excludeSession) {
        Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getObjectID() != excludeSession.getObjectID() && session.isLockedRptSoil()) {
                return true;
            }
        }
        return false;
    }

    public ICallbackManager getCallbackManager() {
        return CallbackManager.getInstance();
    }

    public boolean hasInvoiceSubscriptions(String plantCode) throws ServerArchipelException {
        return hasModuleForPlant(plantCode, ABSModules.BDE)
                || hasModuleForPlant(plantCode, ABSModules.CORRECTIONSINVOICESINADVANCE);
    }

    public Session getSessionByWorkStation(final String code) {
        for (Session session : new ArrayList<Session>(allSessions)) {
            if (session.getWorkstation() != null && session.getWorkstation().getCode().equals(code)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Helper to define when to use the webServices.
     */
    public boolean isUseWebServices() {
        // True only for the two database codes listed.
        if (databaseSettingsCode != null
                && ("BNL".equals(databaseSettingsCode) || "BDE".equals(databaseSettingsCode))) {
            return true;
        }
        return false;
    }

    /**
     * Fails with ImportShuttleProcessException when any session, the caller's own included,
     * already holds this business unit; otherwise the caller's session takes it.
     */
    public void registerImportProcessForBusinessUnit(final Session userSession,
            final long businessUnitID) throws ServerArchipelException {
        if (allSessions == null) {
            return;
        }

        Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getLockedImportBusinessUnitID() == businessUnitID) {
                ImportShuttleProcessException e = new ImportShuttleProcessException("");
                throw e;
            }
        }

        userSession.setLockedImportBusinessUnitID(businessUnitID);
    }

    /**
     * Determines if the buCode belongs to a BU with data retrieved from the
     * LST system.
     *
     * @param buCode
     *            The buCode to be checked.
     * @return true if the buCode belongs to LST system else returns false.
     */
    public boolean isBUCodeFromLST(final String buCode) {
        // Fixed list of codes; a null code gives false.
        if ("2430".equals(buCode) || "2440".equals(buCode) || "3210".equals(buCode)
                || "3610".equals(buCode) || "3910".equals(buCode) || "8600".equals(buCode)
                || "8700".equals(buCode) || "8900".equals(buCode) || "8400".equals(buCode)
                || "8300".equals(buCode) || "7410".equals(buCode) || "2630".equals(buCode)
                || "3440".equals(buCode) || "7440".equals(buCode) || "7450".equals(buCode)) {
            return true;
        }
        return false;
    }

    /**
     * Retrieves information for all the Report servers, keyed by id.
     */
    public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException {
        return callInServerSession((ApplicationAccessMgr mgr) -> _lambda$buildListOfReportServers$38(mgr));
    }

    /**
     * Time between two back-to-back clock reads, normally 0 ms.
     */
    public long testOverhead() {
        long startTime = System.currentTimeMillis();
        long endTime = System.currentTimeMillis();
        return (endTime - startTime);
    }

    /**
     * Like the next three checks, any failure reading the flag from ServerMgr is logged and read
     * as false.
     */
    public boolean isSnmpAgentEnabled() {
        boolean bool = false;
        try {
            bool = ServerMgr.getInstance().isSnmpAgentEnabled();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            bool = false;
        }
        return bool;
    }

    public boolean isEnterpriseModeEnabled() {
        boolean bool = false;
        try {
            bool = ServerMgr.getInstance().isEnterpriseModuleEnabled();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            bool = false;
        }
        return bool;
    }

    public boolean isLDAPModule() {
        boolean bool = false;
        try {
            bool = ServerMgr.getInstance().isLdapModule();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            bool = false;
        }
        return bool;
    }

    public boolean isUserGroupDialogAccessModuleEnabled() {
        boolean bool = false;
        try {
            bool = ServerMgr.getInstance().isUserGroupDialogAccessModuleEnabled();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            bool = false;
        }
        return bool;
    }

    public String getEnvironmentName() {
        return databaseSettingsEnvironmentName;
    }

    public String getEnvironmentStage() {
        return databaseSettingsEnvironmentStage;
    }

    public String getTablespaceName() {
        return databaseSettingsTablespaceName;
    }

    public void setTablespaceName(final String indxTS) {
        databaseSettingsTablespaceName = indxTS;
    }

    public String getDataTblspaceName() {
        return databaseSettingsDataTblspaceName;
    }

    public void setDataTblspaceName(final String dataTS) {
        databaseSettingsDataTblspaceName = dataTS;
    }

    public ArrayList<Integer> getCounterPendingContacts(final long systemUserID)
            throws ServerArchipelException {
        return callInServerSession((ApplicationAccessMgr mgr) ->
                _lambda$getCounterPendingContacts$39(systemUserID, mgr));
    }

    public void updateDatabaseEnvironmentSetting(final String environment) {
        try {
            runInServerSession(mgr -> _lambda$updateDatabaseEnvironmentSetting$40(environment, mgr));
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error updating DatabaseSettings!");
        }
    }

    public void enableScansExtralogging(final boolean enable) {
        scansLoggingEnabled = enable;
    }

    public boolean isScansExtraloggingEnabled() {
        return scansLoggingEnabled;
    }

    public void checkDatabaseSettingsNlsTerritory() throws ServerArchipelException {
        runInServerSession(mgr -> _lambda$checkDatabaseSettingsNlsTerritory$41(mgr));
    }

    public String getMessageAtLogin() throws ServerArchipelException {
        return callInServerSession((ApplicationAccessMgr mgr) -> _lambda$getMessageAtLogin$42(mgr));

    }

    public Workstation getExistingWorkstation(final String description)
            throws ServerArchipelException {

        return callInServerSession((ApplicationAccessMgr mgr) ->
                _lambda$getExistingWorkstation$43(description, mgr));
    }

    public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {

        return callInServerSession((ApplicationAccessMgr mgr) ->
                _lambda$getAllBusinessUnitsForLogin$44(mgr));

    }

    public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {

        return callInServerSession((ApplicationAccessMgr mgr) -> _lambda$getAllWorkstationsForLogin$45(mgr));

    }


    public long verifyIfUserExists(final String username, final String password,
                                   final boolean touchScreen, final boolean weightOvveride) throws Exception {
        final ApplicationAccessMgr applicationAccessMgr = Main
                .getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr
                    .verifyIfUserExists(username, password, touchScreen, weightOvveride);
        } finally {
            endNestedSession();
        }
    }

    public Workstation getWorkstationByNumber(final String stationNumber) throws ServerArchipelException {
        return callInServerSession((ApplicationAccessMgr mgr) -> _lambda$getWorkstationByNumber$46(stationNumber, mgr));
    }
	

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
	
	/**
	 * Example: engine 19.3 passes for (12, 2) and (19, 3) but not for (19, 5).
	 */
	@Override
	public boolean isOracleVersionGreaterOrEqualWith(int major, int minor) {
		if (oracleVersion == null) return false; // To avoid null pointer exceptions(this should not be null also)
		int oracleMajor = oracleVersion.getMajor();
		int oracleMinor = oracleVersion.getMinor();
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
	
	/**
	 * The open file passes to the exported stream. istream is set to null after export, so the
	 * finally closes the file only when export failed.
	 */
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
	
	/**
	 * False when the file does not exist or cannot be deleted.
	 */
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

	/**
	 * Returns the first other session holding the add-batch lock, as user name and workstation
	 * code, or an empty DTOCode when there is none.
	 */
	@Override
	public DTOCode getBatchLockedInfo(Session excludeSession) {
		Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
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

	/**
	 * One line per session; a new registration replaces the previous one.
	 */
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

	/**
	 * Only sessions still in allSessions count, so entries of removed sessions are ignored; a null
	 * excludedSession checks every session.
	 */
	@Override
	public synchronized boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLined) {
		if (allSessions != null) {
			Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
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
	
	/**
	 * This server-side implementation has no user session and returns null.
	 */
	@Override
	public UserSession getUserSession() {
		return null;
	}
	
	/**
	 * These static shortcuts take the plant from the innermost session on this thread, which must
	 * have a business unit.
	 */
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
		// Falls back to the JVM default locale on first use and keeps it.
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
	
	/**
	 * Checks in order that the user exists, that the password matches, and that the workstation
	 * exists, then updates the workstation's last use. A wrong password is counted through
	 * invalidLogin with no plant. Every failure goes to handle and is rethrown, and an inactive
	 * user raises InactiveSysUserException.
	 */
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
				// A missing workstation comes back from the lambda as ExhaustedResultSetException
				// and is turned into InvalidWorkstationException.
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
	
	/**
	 * True for null and when no mobile session with this UUID is left in the list.
	 */
	public synchronized boolean isLogoutWebMobileUser(UserSession userSession) throws ServerArchipelException {
		if (userSession == null) {
			return true;
		}
		for (Session session : new ArrayList<Session>(allSessions)) {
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
	
	/**
	 * Runs only when the debug import is on. The first file found in the folder that is named
	 * DebugSystemSettings*.csv is imported, and the order of listFiles is unspecified. Every
	 * cached plant then gets its own copy of the imported map, which replaces that plant's
	 * settings completely.
	 */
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
    
	/**
	 * Pushes the server session over whatever is bound, so the manager call runs as the server.
	 * The finally pops it even on failure, leaving the caller's stack as it was.
	 */
	private void runInServerSession(ArchipelConsumer<ApplicationAccessMgr> method) throws ServerArchipelException {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			method.accept(applicationAccessMgr);
		} finally {
			endNestedSession();
		}
	}
	
	/**
	 * Value-returning counterpart of runInServerSession, with the same push and pop.
	 */
	private <R> R callInServerSession(ArchipelFunction<ApplicationAccessMgr, R> method) throws ServerArchipelException {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			return method.accept(applicationAccessMgr);
		} finally {
			endNestedSession();
		}
	}
	
	/**
	 * Takes the text after the last separator, or the whole path when there is none. Example:
	 * /logs/app.log gives app.log where the separator is a slash.
	 */
	@Override
	public String getFileName(String pathOnServer) {
		return pathOnServer.substring(pathOnServer.lastIndexOf(File.separator) + 1);
	}
	
	/**
	 * Creates and registers a mobile session of type TRANSPARENT with the next free ID, and
	 * announces it in the ServerMgr user list.
	 */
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
	
	/**
	 * Like the web mobile variant, but the session takes the profile's language and is not
	 * announced in the ServerMgr user list.
	 */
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
	
	/**
	 * Logs out through the UUID lookup; a null session is ignored.
	 */
	public void handleExceptionForWebMobileUser(Session session) {
		if (session != null) {
			log.info("Session logoutWebMobileUser. " + session.toString());
			// Perform manually log out for mobile user
			getInstance().logout(session.getSessionUUID());
		}
	}
	
	/**
	 * Matches type TRANSPARENT, user ID, workstation ID, and an IP address compared through
	 * ABSStringUtils.compareStrings.
	 */
	public Session getExistingTransparentSession(long sysUserProfileId, long workstationId, String ipAddress) {
		Iterator<Session> it = new ArrayList<Session>(allSessions).iterator();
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
	
	/**
	 * Returns the live synchronized list, not a copy; iterating it requires holding the list's
	 * lock, as Collections.synchronizedList requires.
	 */
	public List<Session> getAllSessions() {
		return allSessions;
	}

	@Override
	public boolean isFileLicenseMechanism() throws ServerArchipelException {
		return ServerMgr.getInstance().isFileLicenseMechanism();
	}

	/**
	 * The license entry is chosen by the license event of the innermost session.
	 */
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
	
	/**
	 * Produces text like "[ <uuid>user: 7/Full Name, workstation: 3/WS01 ]"; a null session gives
	 * an empty string.
	 */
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
	
    /**
     * The prefix comes from the innermost session, so a session must be bound when debug logging
     * is on.
     */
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

	/**
	 * Server state 0 is treated as started.
	 */
	@Override
	public boolean isApplicationServerStarted() {
		return ServerMgr.getInstance().getServerState() == 0;
	}
	
	/**
	 * A flag of the plant itself for the event wins; otherwise the plant-independent flag of plant
	 * -1, else null. The cache must not be null here.
	 */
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

	/**
	 * findAny on a parallel stream may return any matching flag when several flags share the
	 * event.
	 */
	private Optional<AutomaticFlag> findAutomaticFlagInList(long plantID, String event) {
		return automaticFlags.getOrDefault(plantID, Collections.emptyList()).parallelStream()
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

    public void synchronizeWebMenuDialogsDescriptions() throws ServerArchipelException {
        log.info("Synchronize WebMenu dialogs descriptions started");
        runInServerSession(mgr -> mgr.synchronizeWebMenuDialogsDescriptions());
        log.info("Synchronize WebMenu dialogs descriptions ended");
    }

    public static boolean isCurrentSessionEmpty() {
        return CURRENT_SESSION.get().isEmpty();
    }

    public UserSession loginAngularWebAppUser(AngularSessionInfoDTO sessionInfo, boolean refreshBuWs) throws Exception {
        doCheck();

        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginAngularWebAppUser(sessionInfo, refreshBuWs);
        } finally {
            endNestedSession();
        }
    }

    /**
     * Blocks until the earlier run finishes; that run's failure arrives as an ExecutionException.
     */
    private RemoteInvocationResult retrieveRemoteInvocationResultFromHashMap(RemoteInvocation invocation) throws InterruptedException, ExecutionException {
        log.info("Searching for method " + invocation.getLocalMethod() + " from interface " + invocation.getDeclaringInterface() + " in hashmap with size " + invocationsHashMap.size() + " appServer: " + this.hashCode());
        if (invocationsHashMap.containsKey(invocation)) {
            log.info("Retrieving remoteInvocationResultFromHashMap for method " + invocation.getLocalMethod() + " from interface " + invocation.getDeclaringInterface());
            Future<RemoteInvocationResult> future = invocationsHashMap.get(invocation).getRemoteInvocationResultPromise();
            return future.get();
        }
        return null;
    }

    /**
     * CopyOnWriteArrayList iterates a snapshot, so terminated executors can be removed inside the
     * loop. When more than 30 remain, each one is listed in the debug log.
     */
    public void checkResumableMethodExecutorsState() {
        for (DTOResumableMethodExecutor dtoResumableMethodExecutor : resumableMethodsExecutors) {
            ExecutorService executorService = dtoResumableMethodExecutor.getExecutorService();
            if (executorService.isTerminated()) {
                resumableMethodsExecutors.remove(dtoResumableMethodExecutor);
            }
        }
        log.debug("Total nr running executors: " + resumableMethodsExecutors.size());
        if (resumableMethodsExecutors.size() > 30) {
            displayResumableMethodExecutors();
        }
    }

    private void displayResumableMethodExecutors() {
        for (DTOResumableMethodExecutor resumableMethodExecutor : resumableMethodsExecutors) {
            RemoteInvocation remoteInvocation = resumableMethodExecutor.getRemoteInvocation();
            log.debug("Running method: " + remoteInvocation.getLocalMethod()
                    + " Session UUID: " + remoteInvocation.getSessionUUID());
        }
    }

	// ---- bodies of the calls this server makes inside its server session ----

	private Workstation _lambda$setStationName$11(String stationNumber, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getWsInfoForLogin(stationNumber);
	}

	/**
	 * Records the new workstation's last use for the session found in setStationName.
	 */
	private void _lambda$setStationName$12(Session session, ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.updateWorkstationLastUsed(session.getWorkstation());
	}

	private long _lambda$getSequenceNextVal$13(String seqName, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getSequenceNextVal(seqName);
	}

	private void _lambda$storeUsers$14(long singleUsers, long fullUsers, ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.storeUsers(singleUsers, fullUsers);
	}

	private ApplicationServer _lambda$registerApplicationServer$15(ApplicationServer as, String hardwareKey, ApplicationAccessMgr mgr)
			throws ServerArchipelException {
		return mgr.registerApplicationServer(as, hardwareKey);
	}

	private ApplicationServer _lambda$registerApplicationServerNew$16(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getRegisteredApplicationServer();
	}

	private ApplicationServer _lambda$registerApplicationServerNew$17(ApplicationServer as, String hardwareKey, ApplicationAccessMgr mgr)
			throws ServerArchipelException {
		return mgr.registerApplicationServer(as, hardwareKey);
	}

	private ApplicationServer _lambda$getRegisteredApplicationServer$18(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getRegisteredApplicationServer();
	}

	private boolean _lambda$isAnyProcessInProgress$19(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.isAnyProcessInProgress();
	}

	private void _lambda$setToFailedProcessesInProgress$20(ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.setToFailedProcessesInProgress();
	}

	private List<PlantProcess> _lambda$getAllServerProcesses$21(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getAllServerProcesses();
	}

	/**
	 * Returns the given time when set, otherwise the computed first run.
	 */
	private Timestamp _lambda$createAndScheduleProcess$22(PlantProcess plantprocess, Timestamp firstRun, ApplicationAccessMgr mgr)
			throws ServerArchipelException {
		return firstRun != null ? firstRun : mgr.computeFirstRun(plantprocess);
	}

	private void _lambda$storeAllFromLicFile$23(LicInfo licInfo, ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.storeAllFromLicFile(licInfo);
	}

	private SoundConfiguration _lambda$getSoundConfiguration$27(long id, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getSoundConfiguration(id);
	}

	private void _lambda$storeFixedInfoPredefinedReport$28(ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.storeFixedInfoPredefinedReport();
	}

	private long _lambda$getResultSqlCount$29(String sqlCountStatement, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getResultSqlCount(sqlCountStatement);
	}

	private void _lambda$fillTimezoneInPlantTable$30(String timezone, ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.fillTimezoneInPlantTable(timezone);
	}

	private DatabaseSettings _lambda$loadDatabaseSettings$31(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.loadDatabaseSettings();
	}

	private DatabaseSettingsLoggingInfo _lambda$retrieveDatabaseLoggingSettings$32(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.retrieveDatabaseLoggingSettings();
	}

	private void _lambda$updateDatabaseLoggingSettings$33(DatabaseSettingsLoggingInfo dsli, ApplicationAccessMgr mgr)
			throws ServerArchipelException {
		mgr.updateDatabaseLoggingSettings(dsli);
	}

	private PlantProcess _lambda$killProcess$34(long plantProcessId, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getPlantProcess(plantProcessId);
	}

	private ApplicationServer _lambda$refreshAppicationServerInfo$35(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getRegisteredApplicationServer();
	}

	private boolean _lambda$tryToBecomeMaster$36(long clusterId, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.tryToBecomeMaster(clusterId);
	}

	/**
	 * Returns null while this server has no registered row.
	 */
	private Timestamp _lambda$getServerShutDownTime$37(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return registeredDBObject == null ? null : mgr.getServerShutDownTime(registeredDBObject.getID());
	}

	private HashMap<Long, ReportServerCluster> _lambda$buildListOfReportServers$38(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.buildListOfReportServers();
	}

	private ArrayList<Integer> _lambda$getCounterPendingContacts$39(long systemUserID, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getCounterPendingContacts(systemUserID);
	}

	private void _lambda$updateDatabaseEnvironmentSetting$40(String environment, ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.updateDatabaseEnvironmentSetting(environment);
	}

	private void _lambda$checkDatabaseSettingsNlsTerritory$41(ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.checkDatabaseSettingsNlsTerritory();
	}

	private String _lambda$getMessageAtLogin$42(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getMessageAtLogin();
	}

	private Workstation _lambda$getExistingWorkstation$43(String description, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getExistingWorkstation(description);
	}

	private ArrayList<DTOBusinessUnit> _lambda$getAllBusinessUnitsForLogin$44(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getAllBusinessUnitsForLogin();
	}

	private ArrayList<DTOCode> _lambda$getAllWorkstationsForLogin$45(ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getAllWorkstationsForLogin();
	}

	private Workstation _lambda$getWorkstationByNumber$46(String stationNumber, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getWsInfoForLogin(stationNumber);
	}

	private Map<String, SystemSettingMin> _lambda$getSystemSettingListForPlantWithoutSession$47(Plant plant, ApplicationAccessMgr mgr)
			throws ServerArchipelException {
		return mgr.getSystemSettingListForPlant(plant);
	}

	private SysUserProfile _lambda$checkUserPassCombination$48(String user, String pass, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.checkUserPassCombination(user, pass);
	}

	private SysUserProfile _lambda$checkUserPassSecured$49(String user, String pass, int maxRetries, boolean solvedCaptcha,
			ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.checkUserPassSecured(user, pass, maxRetries, solvedCaptcha);
	}

	private MUAWearerProfile _lambda$getMUAWearerProfile$50(long wearerProfileId, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getMUAWearerProfile(wearerProfileId);
	}

	private SysUserProfile _lambda$checkSysUser$51(String user, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.checkSysUser(user);
	}

	private Map<String, SystemUserPreference> _lambda$getSystemUserPreferences$52(long sysUserID, ApplicationAccessMgr mgr)
			throws ServerArchipelException {
		return mgr.getSystemUserPreferences(sysUserID);
	}

	private SysUserProfile _lambda$checkIfCanLoginToAppServer$53(String userName, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.checkSysUser(userName);
	}

	private SysUserProfile _lambda$checkIfCanLoginToAppServer$54(String userName, String password, ApplicationAccessMgr mgr)
			throws ServerArchipelException {
		return mgr.checkUserPassCombination(userName, password);
	}

	/**
	 * A null workstation becomes ExhaustedResultSetException, which checkIfCanLoginToAppServer
	 * maps to InvalidWorkstationException.
	 */
	private Workstation _lambda$checkIfCanLoginToAppServer$55(String workstation, ApplicationAccessMgr mgr) throws ServerArchipelException {
		Workstation ws = mgr.getWsInfoForLogin(workstation);
		if (ws == null) {
			throw new ExhaustedResultSetException();
		}
		return ws;
	}

	private void _lambda$checkIfCanLoginToAppServer$56(Workstation ws, ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.updateWorkstationLastUsed(ws);
	}

	private ArrayList<LDAPSettings> _lambda$getLDAPSettings$57(SelectionCriteria sc, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.genericGetAll(sc, LDAPSettings.class);
	}

	private SysUserProfile _lambda$getUserCredentialsForDomainLoginOrSSO$58(String domainUserName, ApplicationAccessMgr mgr)
			throws ServerArchipelException {
		return mgr.getSysUserProfileByDomainUser(domainUserName);
	}

	private InternalImage _lambda$getImage$59(long plantID, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getPlantImage(plantID);
	}

	private InternalImage _lambda$getMUAProductImage$60(long id, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.getMUAProductImage(id);
	}

	private List<String> _lambda$exportSystemSettings$61(String fileName, ApplicationAccessMgr mgr) throws ServerArchipelException {
		return mgr.exportSystemSettings(fileName);
	}

	private void _lambda$debugDatabase$63(String databaseUsername, ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.debugDatabase(databaseUsername);
	}

	private void _lambda$synchronizeLicenseLanguages$64(List<Language> licenseLanguages, ApplicationAccessMgr mgr) throws ServerArchipelException {
		mgr.synchronizeLicenseLanguages(licenseLanguages);
	}

	private void _lambda$synchronizeDialogsDescriptions$65(Set<Dialogs> dialogs, List<Language> licenseLanguages, ApplicationAccessMgr mgr)
			throws ServerArchipelException {
		mgr.synchronizeDialogsDescriptions(dialogs, licenseLanguages);
	}
}
