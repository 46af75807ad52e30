package obvatia.loadbalancer;

import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Load balancer of a server that is not the cluster's master: it runs the processes it is
 * given and leaves the scheduling to the master, which it asks to refresh.
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class LoadBalancerSlave extends LoadBalancerBase {

	/**
	 * The master reads the schedule from the database; when this server holds the master
	 * role itself after a failover, it refreshes its own lists.
	 */
	@Override
	public void informMasterForRefresh(boolean refreshProcesses, boolean refreshCache) {
		IApplicationServer master = getMasterInMyCluster();
		if (master != null && master.getID() == getActualApplicationServerId()) {
			try {
				if (refreshCache) {
					AppServer.getInstance().updateServerCacheAndProcess();
				} else if (refreshProcesses) {
					AppServer.getInstance().updateServerScheduledProcessesList();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "informMasterForRefresh");
			}
		}
	}
}
