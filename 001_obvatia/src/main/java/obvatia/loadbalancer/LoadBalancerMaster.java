/*
 * The master serves refresh requests itself. A cache refresh takes precedence over a process
 * refresh, and any failure is only logged, so the caller never sees it.
 */
package obvatia.loadbalancer;

import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Load balancer of the cluster's master: the server that schedules and starts the plant processes.
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class LoadBalancerMaster extends LoadBalancerBase implements IMasterAppServer {

	@Override
	public void informMasterForRefresh(boolean refreshProcesses, boolean refreshCache) {
		try {
			// With both flags set, only the cache update runs; with neither flag set, nothing
			// happens.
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
