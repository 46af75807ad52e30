package obvatia.loadbalancer;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * The load balancer service of an application server in a cluster.
 */
public interface ILoadBalancerSlave {

	void initialize(long appServerClusterId);

	void startService();

	void stopService();

	long getAppServerClusterId();

	long getActualApplicationServerId();

	IApplicationServer getMasterInMyCluster();

	/**
	 * Returns this server's heart beat after the start; LoadBalancerBase throws instead when its
	 * service is stopped.
	 */
	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess plantProcess, boolean startedFromClient) throws ServerArchipelException;

	IHeartBeat killProcess(long plantProcessId);

	void killAllRunningProcesses();

	/**
	 * LoadBalancerBase answers null while its service is stopped.
	 */
	IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat);

	/**
	 * Asks the master to reload the scheduled processes and/or the server cache.
	 */
	void informMasterForRefresh(boolean refreshProcesses, boolean refreshCache);
}
