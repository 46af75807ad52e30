package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Keeps the database informed which plant processes this server is running: every interval
 * it stamps their rows, so another server of the cluster can take over the ones whose stamp
 * grows old when this server dies. On a slave it also takes the master role over when the
 * cluster has no live master.
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UpdateFailoverProcesses implements Runnable {

	/**
	 * One minute between master checks and heart-beat stamps.
	 */
	static final long INTERVAL_MILLIS = 60000L;

	/**
	 * The process threads add and remove IDs while run() reads them, hence a concurrent set.
	 */
	private final Set<Long> processIds = ConcurrentHashMap.newKeySet();
	private volatile boolean stopped;
	private volatile ILoadBalancerSlave loadBalancer;

	public void addService(IPlantProcess plantProcess) {
		processIds.add(plantProcess.getID());
	}

	public void removeService(IPlantProcess plantProcess) {
		processIds.remove(plantProcess.getID());
	}

	public void setLoadBalancer(ILoadBalancerSlave loadBalancer) {
		this.loadBalancer = loadBalancer;
	}

	public synchronized void stopUpdate() {
		stopped = true;
		// Wakes run() from its wait, so a stop need not wait out the interval.
		notifyAll();
	}

	@Override
	public void run() {
		while (!stopped) {
			synchronized (this) {
				try {
					// The wait also ends early on stopUpdate or spuriously; stopped is checked
					// again after it.
					wait(INTERVAL_MILLIS);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set and ends the thread.
					Thread.currentThread().interrupt();
					return;
				}
			}
			// The master check runs every interval, also when no process runs here.
			if (!stopped && loadBalancer instanceof LoadBalancerSlave) {
				try {
					((LoadBalancerSlave) loadBalancer).takeOverAsMaster();
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "UpdateFailoverProcesses");
				}
			}
			if (stopped || loadBalancer == null || processIds.isEmpty()) {
				continue;
			}
			// A snapshot, so the update gets a fixed list while processes start and end.
			List<Long> ids = new ArrayList<>(processIds);
			try {
				AppServer.startNestedSession(AppServer.getInstance().getServerSession());
				// Stamped with this server's current ID, looked up again on each pass.
				Main.getBean(ApplicationAccessMgr.class).updateProcessesHeartBeat(ids, loadBalancer.getActualApplicationServerId());
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "UpdateFailoverProcesses");
			} finally {
				AppServer.endNestedSession();
			}
		}
	}
}
