/*
 * Runs plant processes on this application server, one pooled thread per process, and reports them
 * in heartbeats. startService must come before startProcess, which refuses work once stopService
 * clears the running flag. runningProcesses maps each process ID to its Future: startProcess adds
 * entries, and runProcess's finally block or killProcess removes them. Its key set is what every
 * heartbeat carries. Each process run and the master lookup happen inside a nested server session
 * that a finally block ends.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.AbsThreadFactory;

import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * What master and slave load balancers share: the cluster they belong to and the plant
 * processes this application server runs, each on its own thread.
 */
public abstract class LoadBalancerBase implements ILoadBalancerSlave {

	private static final Logger log = Logger.getLogger(LoadBalancerBase.class);

	/**
	 * Stays -1 until initialize sets it; getMasterInMyCluster passes this value to look up the
	 * master.
	 */
	private long appServerClusterId = -1;
	/**
	 * Volatile so isRunning and getSlaveHeartBeat, which take no lock, see what stopService
	 * writes.
	 */
	private volatile boolean running;
	/**
	 * Concurrent because pool threads remove entries in runProcess while startProcess, killProcess
	 * and heartbeats read the map.
	 */
	private final Map<Long, Future<?>> runningProcesses = new ConcurrentHashMap<>();
	/**
	 * Null until startService runs; startProcess cannot reach it before then, because the running
	 * flag is still false.
	 */
	private ExecutorService executor;

	@Override
	public void initialize(long appServerClusterId) {
		this.appServerClusterId = appServerClusterId;
	}

	@Override
	public synchronized void startService() {
		// A cached pool sets no thread limit, so every process running at the same time gets its
		// own thread.
		executor = Executors.newCachedThreadPool(new AbsThreadFactory("LoadBalancer-Process"));
		running = true;
	}

	@Override
	public synchronized void stopService() {
		// Cleared under the same lock as startProcess, so no new process is submitted once the
		// flag is false. shutdown lets already submitted processes finish instead of interrupting
		// them.
		running = false;
		if (executor != null) {
			executor.shutdown();
		}
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public long getAppServerClusterId() {
		return appServerClusterId;
	}

	@Override
	public long getActualApplicationServerId() {
		ApplicationServer as = AppServer.getInstance().getRegisteredDBObject();
		// -1 when the server has no registered database row.
		return as == null ? -1 : as.getID();
	}

	/**
	 * The master registered for this server's cluster, or null when there is none.
	 */
	@Override
	public IApplicationServer getMasterInMyCluster() {
		try {
			AppServer.startNestedSession(AppServer.getInstance().getServerSession());
			return Main.getBean(ApplicationAccessMgr.class).getMasterApplicationServer(appServerClusterId);
		} catch (ServerArchipelException e) {
			// Failures are only logged, so the caller gets null just as when the cluster has no
			// master.
			ExceptionHandlerServer.handleWithLogOnly(e, "getMasterInMyCluster");
			return null;
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Runs the plant process on this server unless it is already running here.
	 */
	@Override
	public synchronized IHeartBeat startProcess(Timestamp startedTime, IPlantProcess plantProcess, boolean startedFromClient)
			throws ServerArchipelException {
		if (!running) {
			throw new ServerArchipelException("Load balancer of cluster " + appServerClusterId + " is stopped");
		}
		PlantProcess pp = (PlantProcess) plantProcess;
		Future<?> current = runningProcesses.get(pp.getID());
		// A process whose Future is done can be started again. A second start of ID 7 while its
		// thread still runs only returns a heartbeat and starts no second thread.
		if (current == null || current.isDone()) {
			// reschedule is the inverse of startedFromClient: a start from a client runs
			// runPlantProcess(pp, false).
			runningProcesses.put(pp.getID(), executor.submit(() -> runProcess(pp, !startedFromClient)));
		}
		return heartBeat();
	}

	private void runProcess(PlantProcess pp, boolean reschedule) {
		AppServer appServer = AppServer.getInstance();
		try {
			AppServer.startNestedSession(appServer.getServerSession());
			// Registered so the failover updater stamps its row while it runs; the finally block
			// unregisters it on any outcome.
			appServer.addProcessForUpdateFailover(pp);
			Main.getBean(ApplicationAccessMgr.class).runPlantProcess(pp, reschedule);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Plant process " + pp.getID() + " failed");
		} finally {
			appServer.removeProcessForUpdateFailover(pp);
			// Removing the entry drops the process from heartbeats and lets the next startProcess
			// run it again.
			runningProcesses.remove(pp.getID());
			AppServer.endNestedSession();
		}
	}

	@Override
	public IHeartBeat killProcess(long plantProcessId) {
		Future<?> f = runningProcesses.remove(plantProcessId);
		if (f != null) {
			// cancel(true) interrupts the thread, but the process only stops where its code reacts
			// to the interrupt.
			f.cancel(true);
			log.info("Plant process " + plantProcessId + " killed");
		}
		return heartBeat();
	}

	@Override
	public void killAllRunningProcesses() {
		// Iterating the concurrent key set while killProcess removes from it is allowed by
		// ConcurrentHashMap.
		for (Long id : runningProcesses.keySet()) {
			killProcess(id);
		}
	}

	@Override
	public IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat) {
		// A stopped balancer answers the master's heartbeat with null.
		return running ? heartBeat() : null;
	}

	protected IHeartBeat heartBeat() {
		// Pairs this server's database ID with the IDs of the processes now running here.
		return new HeartBeat(getActualApplicationServerId(), runningProcesses.keySet());
	}
}
