package obvatia.loadbalancer;

import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Load balancer of a server that is not the cluster's master: it runs the processes it is
 * given and leaves the scheduling to the master, which it asks to refresh. When the cluster
 * has no live master it takes the master role over, as tryToBecomeMaster allows.
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class LoadBalancerSlave extends LoadBalancerBase {

	/**
	 * Takes the master role when tryToBecomeMaster allows it (the cluster has no master, this
	 * server is it, or the master stopped stamping its row): the server's load balancer restarts
	 * as master and schedules the cluster's plant processes. The failover updater calls it at
	 * each interval.
	 *
	 * @return whether this server is now the master
	 */
	public boolean takeOverAsMaster() {
		AppServer appServer = AppServer.getInstance();
		// A stopped load balancer never claims the master role; the claim is tried only while
		// running.
		if (!isRunning() || !appServer.tryToBecomeMaster(getAppServerClusterId())) {
			return false;
		}
		// The restart decides which load balancer the server gets; when the new one is not a
		// master, nothing is scheduled and false is returned.
		appServer.reStartLoadBalancerService(false);
		if (!(appServer.getLoadBalancer() instanceof IMasterAppServer)) {
			return false;
		}
		// The schedule is loaded only once the server runs as master.
		appServer.updateServerScheduledProcessesList();
		return true;
	}

	/**
	 * The master reads the schedule from the database; when there is no live master, this
	 * server takes the role over (its process list is then refreshed) and refreshes its cache
	 * when asked.
	 */
	@Override
	public void informMasterForRefresh(boolean refreshProcesses, boolean refreshCache) {
		// refreshProcesses is not read here: a take-over already refreshes the process list, and
		// without a take-over nothing is refreshed.
		if (takeOverAsMaster() && refreshCache) {
			try {
				AppServer.getInstance().updateServerCacheAndProcess();
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "informMasterForRefresh");
			}
		}
	}
}
