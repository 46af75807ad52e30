package obvatia.bl.session;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.proxy.DTOResumableMethod;
import obvatia.proxy.DTOResumableMethodExecutor;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.Holder;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

    private static final Logger log = Logger.getLogger(AppServer.class);

    transient private static Session serverSession = null;
   
    private String hostName;

    private int serverPort;

    private ApplicationServer registeredDBObject;

    transient private ILoadBalancerSlave loadBalancer;

    private long previousMasterApplicationServerId;

    private Timestamp serverShutDownTime;

    private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT;

    transient private Map<RemoteInvocation, DTOResumableMethod> invocationsHashMap = new ConcurrentHashMap();

    transient private List<DTOResumableMethodExecutor> resumableMethodsExecutors = new CopyOnWriteArrayList();


    /**
     * Each thread keeps a stack of sessions so that nested sessions can be opened and closed in
     * order; the list starts empty for every thread and is never shared between threads.
     */
    private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
        @Override
        protected LinkedList<Holder<Session>> initialValue() {
            return new LinkedList<>();
        }
    };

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
            // The login runs inside the shared server session pushed onto this thread's stack; the
            // finally block pops it even when login throws, so the next call on a pooled thread
            // does not inherit it.
            startNestedSession(serverSession);
            return applicationAccessMgr.loginAngularWebAppUser(sessionInfo, refreshBuWs);
        } finally {
            endNestedSession();
        }
    }

    private RemoteInvocationResult retrieveRemoteInvocationResultFromHashMap(RemoteInvocation invocation) throws InterruptedException, ExecutionException {
        // Only an invocation already registered in invocationsHashMap yields a result; any other
        // returns null, so callers must treat null as "not resumable here", not as a failed call.
        log.info("Searching for method " + invocation.getLocalMethod() + " from interface " + invocation.getDeclaringInterface() + " in hashmap with size " + invocationsHashMap.size() + " appServer: " + this.hashCode());
        if (invocationsHashMap.containsKey(invocation)) {
            log.info("Retrieving remoteInvocationResultFromHashMap for method " + invocation.getLocalMethod() + " from interface " + invocation.getDeclaringInterface());
            Future<RemoteInvocationResult> future = invocationsHashMap.get(invocation).getRemoteInvocationResultPromise();
            // Blocks the calling thread until the registered method finishes; an exception thrown
            // by that method comes back wrapped in ExecutionException.
            return future.get();
        }
        return null;
    }

    public void checkResumableMethodExecutorsState() {
        // Removing while iterating is allowed because the list is copy-on-write: the loop walks a
        // snapshot, so an executor removed here is still visited once but never throws
        // ConcurrentModificationException.
        for (DTOResumableMethodExecutor dtoResumableMethodExecutor : resumableMethodsExecutors) {
            ExecutorService executorService = dtoResumableMethodExecutor.getExecutorService();
            if (executorService.isTerminated()) {
                resumableMethodsExecutors.remove(dtoResumableMethodExecutor);
            }
        }
        log.debug("Total nr running executors: " + resumableMethodsExecutors.size());
        // Above 30 live executors the running methods and their session UUIDs are listed at debug
        // level; at 30 or fewer only the count is logged.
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



    /**
     * Scheduled task: opens the server session, refreshes the server timestamp, UI and cache, then
     * checks the license.
     */
    private class TaskUpdateServerCache implements Runnable {

        @Override
        public void run() {
            try {
                log.info("TaskUpdateServerCache started");
                startSession(serverSession);

                // A failed timestamp update is only logged, so the UI update, cache refresh and
                // license check below still run.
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
                // The session is closed even after a failure, keeping this thread's session stack
                // balanced between scheduled runs.
                endSession();
            }
        }
    }

    /**
     * Scheduled task that removes report parameters under the server session; failures are logged
     * only.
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

    private class TaskUpdateServerShutDownTime implements Runnable {

        @Override
        public void run() {
            try {
                log.info("TaskUpdateServerShutDownTime started");
                // A non-null shutdown time for this server's database record stops the load
                // balancer once; clearing the field keeps later runs from stopping it again.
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
     * Scheduled task that reloads database logging settings under the server session.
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
     * Pairs a scheduled process with the executor that runs it, so both can be looked up together.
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

}
